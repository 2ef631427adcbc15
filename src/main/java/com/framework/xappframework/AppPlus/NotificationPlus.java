/*
 * Posts a local system notification that reopens the app, optionally plays a sound through
 * AudioPlus, briefly wakes the screen, and can clear this app's notifications. LocalNotification
 * uses two separate try blocks, so a failure while building or posting the notification is printed
 * and the screen wake is still attempted. Every system service comes from the context resolved by
 * XAppPlus, so a current web view must exist before any method is called. Test is a diagnostic
 * that only shows a dialog.
 */
package com.framework.xappframework.AppPlus;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.framework.xappframework.Framework.XAppWebView;

/**
 * 描    述：通知
 */
public class NotificationPlus extends XAppPlus {

    public NotificationPlus() {
        super();
    }

    /**
     * Every notification uses this one id, so each new LocalNotification replaces the previous one
     * instead of stacking.
     */
    private static int NOTIFICATION_ID = 0x2FFF;

    /**
     * Logs the resolved context and shows a dialog whose button only closes it; any exception is
     * printed and swallowed.
     */
    public void Test() {
        Log.d("XApp", "NotificationPlus Test!!!");
        try {
            Log.d("XApp", "getApplicationContext:" + getContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Test");
            builder.setMessage("测试调用");

            builder.setPositiveButton("ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            AlertDialog dlg = builder.create();
            dlg.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 生成本地通知
     *
     * @param alertTitle
     * @param alertBody
     * @param sound
     */
    public void LocalNotification(String alertTitle, String alertBody, String sound) {
        try {

            if (sound != null && sound.length() > 0) {
                // A null or empty sound skips audio; otherwise playback starts asynchronously and
                // stops any earlier sound, because the player is shared.
                new AudioPlus().PlaySound(sound);
            }

            NotificationManager nm = (NotificationManager) getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(
                    getContext());

            // Looks up the launcher icon by name at run time; a missing resource yields 0.
            int iconId = getContext().getResources().getIdentifier(
                    "ic_launcher", "mipmap", getContext().getPackageName());

            builder.setContentTitle(alertTitle).setContentText(alertBody)
                    .setTicker(alertBody).setSmallIcon(iconId)
                    .setWhen(System.currentTimeMillis());

            // setPriority only exists from API 16, hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // 设置为高优先级
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            String packageName = getContext().getPackageName();
            // getLocalClassName is relative to the package, so prefixing the package rebuilds the
            // full name, e.g. package a.b with local name MainActivity gives a.b.MainActivity;
            // this holds only when the activity lives under the app package.
            String className = getContext().getPackageName() + "." + XAppWebView.MainActivity.getLocalClassName();


            launchIntent.setComponent(new ComponentName(packageName, className));
            // NEW_TASK lets the intent start from a non-activity context, and RESET_TASK_IF_NEEDED
            // brings an existing task forward the way a launcher tap would.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getContext(), 0, launchIntent, 0);
            builder.setContentIntent(pendingIntent);
            Notification notification;
            // build() replaces getNotification() from API 16; older devices use the older method.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else {
                notification = builder.getNotification();
            }
            // Plain assignment, not OR, so auto-cancel becomes the only flag and tapping the
            // notification removes it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            nm.notify(NOTIFICATION_ID, notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try // 唤醒屏幕
        {
            PowerManager pm = (PowerManager) getContext()
                    .getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeAndLock");
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment the lock is taken.
            wl.acquire(10 * 1000); // 最长10秒
            wl.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 清除所有通知
     */
    public void CancelAllNotifications() {
        NotificationManager nm = (NotificationManager) getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only NOTIFICATION_ID.
        nm.cancelAll();
    }
}
