/*
 * Posts local notifications for the app. It shows a text-only inbox-style notification, or a
 * big-picture one when an image URL is given and downloads as a bitmap. showNotification is the
 * entry point: it builds the tap PendingIntent, makes sure channel "1" exists on Android O and
 * later, and hands a shared builder, a sound URI and the timestamp string to one of two private
 * show methods. Text notifications get ids from the current day and time, while picture ones reuse
 * one fixed id. The image download blocks, so showNotification with an image URL must run off the
 * main thread.
 */
package com.jaldelio.zendatro.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.jaldelio.zendatro.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class AppTracker {
    /**
     * Used for system services, resources and the package name for the object's lifetime.
     */
    private Context context;

    // constructor
    public AppTracker(Context context) {
        this.context = context;
    }

    /**
     * Static, so it can be called without an instance. It clears every notification this app has
     * posted, including both kinds made below.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();
    }

    /**
     * Showing notification with a big picture
     */
    @SuppressWarnings("previousapi")
    private void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, int smallIcon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();

        notificationStyle.setBigContentTitle(title);
        // The summary gets the message with its HTML markup stripped, while setContentText below
        // gets the raw message.
        notificationStyle.setSummaryText(Html.fromHtml(message).toString());
        notificationStyle.bigPicture(bitmap);

        Notification notification;
        // The later setWhen and setSmallIcon calls override the earlier ones. The shown time is
        // therefore the parsed timestamp, and the status bar icon is always R.mipmap.ic_launcher;
        // the smallIcon argument only feeds the large icon.
        notification = mBuilder.setSmallIcon(smallIcon).setTicker(title).setWhen(0).setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(notificationStyle).setWhen(getTimeStamp(timeStamp))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))
                .setContentText(message)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 101 means each new picture notification replaces the previous picture one
        // instead of stacking.
        notificationManager.notify(101, notification);
    }

    /**
     * Showing notification with text only
     */
    @SuppressWarnings("previousapi")
    private void showInboxNotification(NotificationCompat.Builder mBuilder, int smallIcon, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();

        notificationStyle.addLine(message);

        Notification notification;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is time-based, so text notifications posted in different seconds stack, while two
        // posted in the same second replace each other.
        int notifyId = createNotificationId();

        notification = mBuilder.setSmallIcon(smallIcon).setTicker(title).setWhen(0).setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(notificationStyle).setWhen(getTimeStamp(timeStamp))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))
                .setContentText(message)
                .build();
        notificationManager.notify(notifyId, notification);
    }

    @SuppressLint("SimpleDateFormat")
    public static long getTimeStamp(String dateStr) {
        // Parses in the device's default time zone. Text that does not match the pattern leaves
        // the current time in place.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // when the time can't be read, the notification shows when it was received
        long timestamp = System.currentTimeMillis();

        try {
            Date date = format.parse(dateStr);
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    @SuppressLint("SimpleDateFormat")
    public int createNotificationId() {
        Date now = new Date();
        // ddHHmmss packs day, hour, minute and second into up to eight digits; for example, day 25
        // at 14:03:07 gives 25140307. The largest value, 31235959, still fits an int. A fixed
        // locale keeps the digits in a form parseInt accepts.
        @SuppressWarnings("SpellCheckingInspection") String newTime = new SimpleDateFormat("ddHHmmss", Locale.FRENCH).format(now);

        return Integer.parseInt(newTime);
    }

    public Bitmap downloadBitmap(String url) {
        @SuppressWarnings("UnusedAssignment") Bitmap bitmap = null;
        try {
            URL photoUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) photoUrl.openConnection();
            // This is a blocking network read. decodeStream returns null for data it can't decode,
            // and any IOException is logged, so callers get null in both cases and must handle it.
            con.setDoInput(true);
            con.connect();

            InputStream in = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            con.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Showing notification without an image
     */
    public void showNotification(String title, String message, String timeStamp, Intent intent) {
        // Delegates with no image URL, which always takes the text-only path.
        showNotification(title, message, timeStamp, intent, null);
    }

    @SuppressWarnings({"IfCanBeSwitch", "deprecation"})
    public void showNotification(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Check for empty message
        if (TextUtils.isEmpty(message))
            return;

        // Clears activities above the target and reuses its existing instance if it is already on
        // top, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent (an
        // equal intent, extras ignored). Only the newest notification for that intent keeps a
        // working tap target.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // On Android O and later, a notification needs a channel. Channel "1" is created here and
        // must match the builders' channel id. Re-creating an existing channel doesn't
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1";
            CharSequence name = "appnotify";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        }
        // One builder is created per call and passed into whichever show method runs.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "1");
        // Points at the app's raw resource named notification; playNotificationSound builds and
        // plays the same URI.
        Uri alarmSound = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification");

        // check for image attachment
        if (TextUtils.isEmpty(imageUrl)) {
            showInboxNotification(mBuilder, R.mipmap.ic_launcher, title, message, timeStamp, resultPendingIntent, alarmSound);
            // The sound is played directly only on this path. The picture path and its fallback
            // rely on the builder's sound alone.
            playNotificationSound();
        } else {
            // image is present, show notification with image; the text one when it is no URL or can't be had
            Bitmap bitmap = null;
            // The length and WEB_URL checks skip the download for text that is not a web URL. A
            // skipped or failed download falls back to the text notification.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                bitmap = downloadBitmap(imageUrl);
            }
            if (bitmap != null) {
                showBigPictureNotification(bitmap, mBuilder, R.mipmap.ic_launcher, title, message, timeStamp, resultPendingIntent, alarmSound);
            } else {
                showInboxNotification(mBuilder, R.mipmap.ic_launcher, title, message, timeStamp, resultPendingIntent, alarmSound);
            }
        }
    }

    // Playing notification sound

    public void playNotificationSound() {
        // getRingtone can return null or play can fail; either is caught and logged, so a missing
        // sound never stops a notification from posting.
        try {
            Uri ntSound = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/notification");
            Ringtone r = RingtoneManager.getRingtone(context, ntSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
