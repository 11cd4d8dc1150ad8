// Stand-in for the rate-this-app prompt library (not served from a registry). init() records the
// first launch and counts launches; Options records the thresholds (days since the first launch,
// launches); start() shows the rate dialog once both are reached, unless the user declined for good.
package com.updater.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zendatro.res.AppResources;

public class Setup {
    private static final String PREFS = "rate_prompt";
    private static int days = 10;
    private static int launches = 10;

    public static class Options {
        public Options(int days, int launches) {
            Setup.days = days;
            Setup.launches = launches;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("first_launch")) {
            editor.putLong("first_launch", System.currentTimeMillis());
        }
        editor.putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    public static void start(final Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        long since = System.currentTimeMillis() - prefs.getLong("first_launch", System.currentTimeMillis());
        if (prefs.getBoolean("never", false) || since < days * 86400000L || prefs.getInt("launches", 0) < launches) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                }
                if (which != DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().putBoolean("never", true).apply();
                }
                dialog.dismiss();
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(AppResources.StringResources.rta_dialog_title)
                .setMessage(AppResources.StringResources.rta_dialog_message)
                .setPositiveButton(AppResources.StringResources.rta_dialog_ok, listener)
                .setNegativeButton(AppResources.StringResources.rta_dialog_no, listener)
                .setNeutralButton(AppResources.StringResources.rta_dialog_cancel, listener)
                .show();
    }
}
