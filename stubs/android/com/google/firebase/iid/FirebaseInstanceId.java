// Stand-in for Firebase Instance ID: this install's token, made once and kept in the app's
// preferences (in memory until the instance ID service has given a context).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private Context context;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    synchronized void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Never null here; Firebase's getToken can give null before a token exists.
     */
    public synchronized String getToken() {
        SharedPreferences store = context == null ? null : context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (token == null && store != null) {
            token = store.getString("token", null);
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        if (store != null) {
            store.edit().putString("token", token).apply();
        }
        return token;
    }
}
