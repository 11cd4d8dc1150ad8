/*
 * Answers whether the device has a connected network and whether a sync may run now. canSync reads
 * a boolean preference; when it is on, sync also needs the active network to be Wi-Fi, and
 * otherwise any connected network is enough. isConnected walks every network the
 * ConnectivityManager reports, using the per-Network lookup from Lollipop on and the older
 * NetworkInfo array below that.
 */
package com.jaldelio.zendatro.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Check network connection
 */

public class NetworkChecker {

    private Context context;

    /**
     * Constructor
     * @param context Context
     */
    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * Can sync
     * Check if app can sync or not
     * @return boolean
     */
    public boolean canSync() {
        try {
            // The preference defaults to false, so when no value is stored, any connection allows
            // sync.
            boolean syncBool = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("syncWifiKey", false);
            if (syncBool) {
                return isConnected() && isWifiConnected();
            } else {
                return isConnected();
            }
        } catch (Exception ex) {
            // Any exception, such as one thrown while reading preferences, is logged and results
            // in false.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Check if the app has connected mode
     * @return boolean
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager means no network is reported, which gives false.
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] allNetworks = connectivityManager.getAllNetworks();
                if (allNetworks != null) {
                    // Returns on the first network in the CONNECTED state; a network whose info is
                    // null is skipped.
                    for (int i = 0; i < allNetworks.length; i++) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetworks[i]);
                        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            } else {
                NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
                if (allNetworkInfo != null) {
                    for (int i = 0; i < allNetworkInfo.length; i++) {
                        if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check if the app has connected to WiFi mode
     * @return boolean
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network counts here, unlike in isConnected; no active network, or a
        // mobile one, gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
