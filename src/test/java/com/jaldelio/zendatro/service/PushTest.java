package com.jaldelio.zendatro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.jaldelio.zendatro.AppTestBase;
import com.jaldelio.zendatro.activity.MainActivity;
import com.jaldelio.zendatro.activity.PageActivity;
import com.jaldelio.zendatro.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The message and image are put into the JSON as they are, so callers must pass text with no
     * quote or backslash in it.
     */
    private void push(int id, String message, String image) {
        String data = "{\"title\":\"New notice\",\"message\":\"" + message + "\",\"is_background\":false,\"image\":\"" + image
                + "\",\"timestamp\":\"2026-12-01 10:00:00\",\"payload\":{\"id\":" + id + "}}";
        // The messaging service stub takes "from" as the sender and turns every other extra, here
        // only "data", into a data entry.
        Intent intent = new Intent(app(), MyFirebaseMessagingService.class).putExtra("from", "/topics/zendatro").putExtra("data", data);
        // In the stub, onStartCommand calls onMessageReceived on this thread, so the message has
        // been handled when this returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        settle();
    }

    /**
     * Returns the messages logged under the stub's tag in log order, one entry per
     * subscribeToTopic call.
     */
    private List<String> subscriptions() {
        List<String> topics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            topics.add(item.msg);
        }
        return topics;
    }

    @Test
    public void tokenRefreshStoresTheTokenAndTheResumedDashboardSubscribes() {
        // The dashboard is created and resumed first, so it is resumed when the token refresh
        // arrives.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing the log drops anything the dashboard logged while starting, so only the
        // subscription that follows the refresh is counted.
        ShadowLog.clear();
        // The instance ID stub attaches this service's context and then calls onTokenRefresh.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        settle();
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("regId", null));
        // Exactly one subscription, to the "zendatro" topic, must follow the refresh.
        assertEquals("[subscribed to topic zendatro]", subscriptions().toString());
    }

    @Test
    public void pushMessageStoresThePageAndNotifiesWithAnIntentToIt() throws Exception {
        // Page 7 exists locally with an old title, while the portal has a newer one, so the push
        // must fetch the page again.
        insert(post(7, "np", "Old title", "50", "2026-01-01"));
        portalPost(7, "Updated title", "50", "2026-12-01");
        portalPost(8, "Added page", "0", "2026-12-01");
        Files.copy(Paths.get(getClass().getResource("/icon.png").toURI()), new File(portalData, "picture.png").toPath());
        startPortal();

        // An empty image gives a plain text notification.
        push(7, "Read the notice", "");
        DatabaseHelper db = new DatabaseHelper(app());
        assertEquals("Updated title", db.getPost(7).getTitle());
        Notification text = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New notice", shadowOf(text).getContentTitle());
        assertEquals("Read the notice", shadowOf(text).getContentText());
        // The notification's PendingIntent keeps the Intent it was made from, so the target
        // activity and the page id can be checked.
        Intent opens = shadowOf(text.contentIntent).getSavedIntent();
        assertEquals(PageActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(7, opens.getIntExtra("id", 0));

        // Deleting the channel first means the check below passes only if the picture push creates
        // its channel again.
        notifications().deleteNotificationChannel("1");
        push(8, "With a picture", "http://portal.example/picture.png");
        assertEquals("Added page", db.getPost(8).getTitle());
        db.close();
        // The text notification and the picture notification both remain.
        assertEquals(2, shadowOf(notifications()).size());
        Notification picture = shadowOf(notifications()).getNotification(101);
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notifications().getNotificationChannel(picture.getChannelId()));

        // The request count is taken before the next two pushes; together they may reach the
        // portal only once.
        int requests = portal.requests().size();
        // A push with an empty message leaves the count at two.
        push(7, "", "");
        assertEquals(2, shadowOf(notifications()).size());
        // Page id 0 shows no notification either.
        push(0, "No page", "");
        assertEquals(requests + 1, portal.requests().size());
        assertEquals(2, shadowOf(notifications()).size());

        // an image address that is no URL: the text notification all the same
        push(8, "Odd picture", "none");
        // Collects every shown text, because the test does not fix which id or position this
        // notification gets.
        List<String> texts = new ArrayList<>();
        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            texts.add(String.valueOf(shadowOf(shown).getContentText()));
        }
        assertTrue(texts.contains("Odd picture"));
    }

    @Test
    public void pushShowsAToastOnTheDashboardOnlyWhileItIsResumed() throws Exception {
        // Page 9 is known only to the portal.
        portalPost(9, "Water", "0", "2026-12-01");
        startPortal();
        ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class).setup();
        push(9, "Water supply tomorrow", "");
        // While the dashboard is resumed, a push shows a toast that prefixes its message.
        assertEquals("Push notification: Water supply tomorrow", ShadowToast.getTextOfLatestToast());
        dashboard.pause();
        push(9, "Later", "");
        // After pause(), the second push adds no toast, so the count stays at the first one.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
