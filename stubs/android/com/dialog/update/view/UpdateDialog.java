// Stand-in for the app store's update prompt. The store is not reachable here: it knows no newer
// version unless a test's own call gives it one (setStoreVersionCode), and show() shows the
// dialog only when that version is newer than the installed one. Positive opens this package's
// store page, negative closes.
package com.dialog.update.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UpdateDialog {
    private static int storeVersionCode = -1;
    private final Context context;
    private String title, message, positiveText, negativeText;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public static void setStoreVersionCode(int versionCode) {
        storeVersionCode = versionCode;
    }

    public UpdateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public UpdateDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public UpdateDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public void show() {
        int installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (storeVersionCode <= installed) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(store);
                    }
                })
                .setNegativeButton(negativeText, null)
                .show();
    }
}
