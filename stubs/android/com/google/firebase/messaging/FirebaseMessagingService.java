// Stand-in for Firebase Cloud Messaging's service: started with an Intent as the push service
// would start it, it turns the Intent's extras into a RemoteMessage ("from" is the sender, every
// other extra a data entry) and hands it to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        Map<String, String> data = new LinkedHashMap<>();
        String from = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.equals("from")) {
                    from = extras.getString(key);
                } else {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
        }
        // Runs on the caller's thread; Firebase calls onMessageReceived on a background thread.
        onMessageReceived(new RemoteMessage(from, data));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
