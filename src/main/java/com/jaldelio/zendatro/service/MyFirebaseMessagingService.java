/*
 * Handles incoming Firebase data messages. Each message's JSON is parsed into title, message,
 * image, timestamp and payload fields. A nonzero payload id starts a background task that
 * downloads that page's content and stores its first post in the local database. Only after that
 * store succeeds does the task broadcast "pushNotification" locally and post a notification, with
 * or without an image, that opens PageActivity for the id.
 */
package com.jaldelio.zendatro.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.jaldelio.zendatro.activity.PageActivity;
import com.jaldelio.zendatro.database.DatabaseHelper;
import com.jaldelio.zendatro.model.Post;
import com.jaldelio.zendatro.network.ResponseParser;
import com.jaldelio.zendatro.notification.AppTracker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private AppTracker notificationHelper;
    boolean isBackground;
    JSONObject payload;
    /**
     * Hold the most recent message's values; each task copies them when it is constructed.
     */
    String title, message, image, timestamp;
    private List<Post> pageContents = new ArrayList<>();

    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent){
        notificationHelper = new AppTracker(context);
        // The same flags are applied to the intent in both notification paths before AppTracker
        // receives it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationHelper.showNotification(title, message, timeStamp, intent);
    }

    private void showNotificationWithImage(Context context, String title, String message,
                                          String timeStamp, Intent intent, String imageUrl){
        notificationHelper = new AppTracker(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationHelper.showNotification(title, message, timeStamp, intent, imageUrl);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage == null) return;
        remoteMessage.getFrom();
        // Only messages carrying a data map are processed; anything else is ignored here.
        if(remoteMessage.getData().size() > 0){
            try{
                // The data map's string form is parsed as JSON, and parseMessageData then expects
                // a nested "data" object.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                parseMessageData(json);
            } catch(Exception e){
                Log.v(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void parseMessageData(JSONObject json){
        try{
            JSONObject data = json.getJSONObject("data");
            // Each getter throws JSONException when its key is missing or mistyped; that is logged
            // below, and no fetch or notification follows.
            title = data.getString("title");
            message = data.getString("message");
            isBackground = data.getBoolean("is_background");
            image = data.getString("image");
            timestamp = data.getString("timestamp");
            payload = data.getJSONObject("payload");

            // load the data in the database if necessary
            if(payload != null && payload.getInt("id") != 0){
                try{
                    new PageContentTask().execute(payload.getInt("id"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (JSONException e){
            Log.v(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e){
            Log.v(TAG, "Exception: " + e.getMessage());
        }
    }

    private class PageContentTask extends AsyncTask<Integer, Void, Boolean> {
        // this message's own values, which the next message must not overwrite before it is shown
        String title = MyFirebaseMessagingService.this.title, message = MyFirebaseMessagingService.this.message,
                image = MyFirebaseMessagingService.this.image, timestamp = MyFirebaseMessagingService.this.timestamp;
        JSONObject payload = MyFirebaseMessagingService.this.payload;

        @Override
        protected Boolean doInBackground(Integer... pageIds) {
            return fetchPageContent(pageIds);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            launchPage(result);
        }

        protected Boolean fetchPageContent(Integer... pageIds) {
            ResponseParser responseParser = new ResponseParser();
            // Only the first id passed to execute is used.
            String body = responseParser.fetchBody("https://portal.example/api/pagecontent.php?pageid=" + pageIds[0]);
            if(!body.equals("")){
                // Assigned to the service's shared field from the worker thread.
                pageContents = responseParser.parsePosts(body);
                try {
                    DatabaseHelper database = new DatabaseHelper(getApplicationContext());
                    int pageId = pageIds[0];
                    // Existence is checked with the requested id, but the first parsed post is
                    // what gets inserted or updated.
                    if(!database.postExists(pageId)){
                        database.insertPost(pageContents.get(0));
                    } else{
                        database.updatePost(pageContents.get(0));
                    }
                    database.closeReadableDatabase();
                    return true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return false;
        }

        protected void launchPage(Boolean result) {
            super.onPostExecute(result);
            // Nothing is broadcast or shown unless the page content was stored successfully.
            if(result){
                try{
                    Intent resultIntent = new Intent(getApplicationContext(), PageActivity.class);
                    resultIntent.putExtra("message", message);
                    try {
                        // If the id cannot be read, the intent still opens PageActivity, but
                        // without the "id" and "from" extras.
                        resultIntent.putExtra("id", payload.getInt("id"));
                        resultIntent.putExtra("from", "notification");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("message", message);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushNotification);

                    // An empty or null image URL selects the plain notification; otherwise the
                    // image variant receives the URL.
                    if(TextUtils.isEmpty(image)){
                        showNotification(getApplicationContext(), title, message, timestamp, resultIntent);
                    } else{
                        showNotificationWithImage(getApplicationContext(), title, message, timestamp, resultIntent, image);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
