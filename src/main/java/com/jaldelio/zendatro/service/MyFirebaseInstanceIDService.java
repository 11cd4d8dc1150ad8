/*
 * Reacts to Firebase token refreshes. It reads the current token, logs it, stores it in default
 * shared preferences under "regId", and announces it with a local "registrationComplete" broadcast
 * that carries the token as the "token" extra.
 */
package com.jaldelio.zendatro.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String registrationReceivedId = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(registrationReceivedId);

        Intent registrationBroadcast = new Intent("registrationComplete");
        registrationBroadcast.putExtra("token", registrationReceivedId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationBroadcast);

    }

    private void sendRegistrationToServer(String registrationReceivedId){
        // No network request is made here; the token is only logged and saved locally.
        Log.e(TAG, "sendRegistrationToServer: " + registrationReceivedId);
        saveRegistrationId(registrationReceivedId);
    }

    private void saveRegistrationId(String registrationReceivedId){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("regId", registrationReceivedId);
        // commit writes synchronously and returns whether the save succeeded; the result is
        // ignored.
        editor.commit();
    }
}
