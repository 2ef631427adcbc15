/*
 * Handles incoming push messages that carry a data payload. The payload map goes to the page's
 * registered message callback, and then a notification is built from its fields and posted.
 * Tapping the notification reopens MainActivity with a from-notification flag, and the screen is
 * briefly woken. Any exception, including one from a malformed payload, is caught, logged with the
 * payload and reported to the crash reporter, so the failure stays inside this call.
 */
package com.pridaren.userVersion.push.fcmpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pridaren.userVersion.MainActivity;
import com.pridaren.userVersion.R;
import com.pridaren.userVersion.plus.PushPlus;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

public class FCMService extends FirebaseMessagingService {
    private static final String TAG = FCMService.class.getCanonicalName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            Log.d(TAG, "FCM From: " + message.getFrom());
            // Messages with an empty data map are ignored entirely.
            if (message.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + message.getData());
                if (PushPlus.MessageCallback != null) {
                    // The page sees the payload before the notification is built, so it still
                    // receives messages whose notification fields fail to parse.
                    PushPlus.MessageCallback.Result(message.getData());
                }

                KcAppRemoteMessage kcMsg = new KcAppRemoteMessage(message.getData());
                this.showNotification(kcMsg);
            }
        } catch (Exception e) {
            BuglyLog.e("XApp", "FCM Message Exception:" + message.getData());
            CrashReport.postCatchedException(e);
            Log.d(TAG, "[Exception] " + e.getMessage());
        }
    }

    private Long getDateTimestamp() {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));//获取世界标准时间，格式为UTC时间
        cal.setTimeInMillis(System.currentTimeMillis());//把当前时间赋值给日历
        Date curdate = cal.getTime();
        return (curdate.getTime() / 1000);
    }

    private void showNotification(KcAppRemoteMessage kcMsg) {
        Intent intent = new Intent(this, MainActivity.class);
        // Finishes any activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Marks the launch as coming from a notification tap.
        intent.putExtra("from-notification", true);
        // With FLAG_ONE_SHOT the PendingIntent can be used only once, so each notificationID
        // gets its own as the request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, kcMsg.getNotificationId(), intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(kcMsg.getTitle());
        notificationBuilder.setContentText(kcMsg.getBody());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        if (kcMsg.getVibrate()) {
            // The pattern alternates wait and vibrate times in milliseconds: a 100 ms delay, then
            // five one-second buzzes separated by two-second pauses.
            notificationBuilder.setVibrate(new long[]{100, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000});
        }
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Using the message's notificationID as the notify ID means a later message with the same
        // ID replaces the notification on screen.
        notificationManager.notify(kcMsg.getNotificationId(), notificationBuilder.build());

        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
            // released right after, and any failure only prints a stack trace.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeAndLock");
            wakeLock.acquire(10000);
            wakeLock.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the notification fields from the data map once, at construction.
     */
    private class KcAppRemoteMessage {
        private String mTitle;
        private String mBody;
        private Boolean mVibrate;
        private int mNotificationId;
        private String mSoundName;

        private KcAppRemoteMessage(final Map<String, String> remoteData) {
            mTitle = remoteData.get("title");
            mBody = remoteData.get("body");
            // Boolean.valueOf gives true only for "true" in any letter case; a missing or other
            // value gives false, never null.
            mVibrate = Boolean.valueOf(remoteData.get("vibrate"));
            // A missing or non-numeric notificationID throws NumberFormatException here.
            // onMessageReceived catches it after the page callback has already run, so no
            // notification is shown.
            mNotificationId = Integer.valueOf(remoteData.get("notificationID"));
            mSoundName = remoteData.get("sound");
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }

        public Boolean getVibrate() {
            return mVibrate;
        }

        public Integer getNotificationId() {
            return mNotificationId;
        }

        public String getSound() {
            return mSoundName;
        }
    }
}
