/*
 * Robolectric tests of bridge plug-ins that answer in place or through a callback script:
 * settings, logs, system and device queries, notifications, audio, native alerts and the Taxis
 * version. Each call sends the JSON a page would pass to prompt() and checks the reply string.
 * That reply is shaped {"data":..,"type":..} with type String, Bool or Object, or it is null for
 * calls that return nothing or are unknown. Callback-style calls are checked through the last
 * evaluated script instead.
 */
package com.pridaren.userVersion;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.framework.xappframework.Framework.XAppWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTestBase {

    @Test
    public void settingsKeepValuesInTheXAppPreferences() throws Exception {
        start("default");
        // SetValue returns nothing, so the prompt's answer is null.
        assertNull(call("{\"Class\":\"Settings\",\"Methon\":\"SetValue\",\"Params\":[\"k\",\"v\"]}"));
        assertEquals("{\"data\":\"v\",\"type\":\"String\"}", call("{\"Class\":\"Settings\",\"Methon\":\"GetValue\",\"Params\":[\"k\"]}"));
        assertEquals("{\"data\":true,\"type\":\"Bool\"}", call("{\"Class\":\"Settings\",\"Methon\":\"ContainsKey\",\"Params\":[\"k\"]}"));
        assertEquals("{\"data\":false,\"type\":\"Bool\"}", call("{\"Class\":\"Settings\",\"Methon\":\"ContainsKey\",\"Params\":[\"x\"]}"));
        // The value lands in the XApp shared preferences under the page's own key, so native code
        // and the page read the same store.
        assertEquals("v", activity.getSharedPreferences("XApp", Context.MODE_PRIVATE).getString("k", null));
    }

    @Test
    public void logsAreAppendedReadBackAndCleared() throws Exception {
        start("default");
        // Two SystemLog lines and one SystemErrorLog line are written; GetSystemLog then hands the
        // whole log text to the named callback.
        call("{\"Class\":\"System\",\"Methon\":\"SystemLog\",\"Params\":[\"tag\",\"one\"]}");
        call("{\"Class\":\"System\",\"Methon\":\"SystemLog\",\"Params\":[\"tag\",\"two\"]}");
        call("{\"Class\":\"System\",\"Methon\":\"SystemErrorLog\",\"Params\":[\"err\",\"bad\"]}");
        call("{\"Class\":\"System\",\"Methon\":\"GetSystemLog\",\"Params\":[\"AppCallback_log\"]}");
        // Each entry reads [timestamp][tag]message followed by an escaped newline, oldest first.
        // The regex allows only digits, dashes, spaces and colons inside the timestamp.
        assertTrue(lastScript().matches("AppCallback_log\\(\"\\[[-0-9 :]+\\]\\[tag\\]one\\\\n\\[[-0-9 :]+\\]\\[tag\\]two\\\\n\"\\);"));
        call("{\"Class\":\"System\",\"Methon\":\"GetSystemErrorLog\",\"Params\":[\"AppCallback_err\"]}");
        // Error entries go to a separate log, so only the err line is read back here.
        assertTrue(lastScript().endsWith("[err]bad\\n\");"));

        call("{\"Class\":\"System\",\"Methon\":\"ClearLog\",\"Params\":[]}");
        // ClearLog deletes both log.txt and error.txt in the cache directory.
        assertTrue(!new File(activity.getCacheDir(), "log.txt").exists() && !new File(activity.getCacheDir(), "error.txt").exists());
        call("{\"Class\":\"System\",\"Methon\":\"GetSystemLog\",\"Params\":[\"AppCallback_log\"]}");
        // With no log file left, the callback receives JavaScript null rather than an empty
        // string.
        assertEquals("AppCallback_log(null);", lastScript());
    }

    @Test
    public void systemAndDeviceCallsAnswerFromTheDevice() throws Exception {
        start("default");
        call("{\"Class\":\"System\",\"Methon\":\"SystemVibrate\",\"Params\":[]}");
        // The pattern waits 100 ms, then gives five 1000 ms vibrations separated by 2000 ms
        // pauses.
        assertArrayEquals(new long[]{100, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000},
                shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // availMem is in bytes: 4096 * 1024 is 4194304 bytes, and the reply is 4096, so
        // GetAvailMemory answers in kilobytes.
        memory.availMem = 4096 * 1024;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals("{\"data\":4096,\"type\":\"Object\"}", call("{\"Class\":\"System\",\"Methon\":\"GetAvailMemory\",\"Params\":[]}"));
        // GetAppVersion answers the package's version name as a string.
        assertEquals("{\"data\":\"1.0\",\"type\":\"String\"}", call("{\"Class\":\"System\",\"Methon\":\"GetAppVersion\",\"Params\":[]}"));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The app counts as foreground when its own process name is listed with
        // IMPORTANCE_FOREGROUND.
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        assertEquals("{\"data\":true,\"type\":\"Bool\"}", call("{\"Class\":\"System\",\"Methon\":\"IsAppForeground\",\"Params\":[]}"));
        // GC is only required to run without error; its reply is not checked.
        call("{\"Class\":\"System\",\"Methon\":\"GC\",\"Params\":[]}");

        // GetUUID reads the telephony device id, which needs READ_PHONE_STATE.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals("{\"data\":\"356938035643809\",\"type\":\"String\"}", call("{\"Class\":\"Device\",\"Methon\":\"GetUUID\",\"Params\":[]}"));
        assertEquals("{\"data\":\"Android\",\"type\":\"String\"}", call("{\"Class\":\"Device\",\"Methon\":\"GetPlatform\",\"Params\":[]}"));
        assertEquals("{\"data\":\"" + Build.MODEL + "\",\"type\":\"String\"}", call("{\"Class\":\"Device\",\"Methon\":\"GetModel\",\"Params\":[]}"));
        assertEquals("{\"data\":\"" + Build.VERSION.RELEASE + "\",\"type\":\"String\"}", call("{\"Class\":\"Device\",\"Methon\":\"GetVersion\",\"Params\":[]}"));

        // AppStart.exitStatus records the status of an exit, and CloseApp exits with 0.
        call("{\"Class\":\"System\",\"Methon\":\"CloseApp\",\"Params\":[]}");
        assertEquals(Integer.valueOf(0), AppStart.exitStatus);
    }

    @Test
    public void notificationsArePostedWithSoundAndCleared() throws Exception {
        start("default");
        // The Test method shows an alert titled Test.
        call("{\"Class\":\"Notification\",\"Methon\":\"Test\",\"Params\":[]}");
        assertEquals("Test", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The sound must exist under wwwroot before LocalNotification is called, because it plays
        // that file through a MediaPlayer.
        List<MediaPlayer> players = playersCreated("ding.mp3");
        call("{\"Class\":\"Notification\",\"Methon\":\"LocalNotification\",\"Params\":[\"title\",\"body\",\"ding.mp3\"]}");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // LocalNotification posts with the fixed id 0x2FFF, and tapping the notification opens
        // MainActivity.
        Notification notification = shadowOf(manager).getNotification(0x2FFF);
        assertEquals("title", shadowOf(notification).getContentTitle());
        assertEquals("body", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Posting also creates a wake lock tagged WakeAndLock.
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertEquals("WakeAndLock", shadowOf(wake).getTag());

        call("{\"Class\":\"Notification\",\"Methon\":\"CancelAllNotifications\",\"Params\":[]}");
        // CancelAllNotifications leaves the manager with no notification posted.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void audioPlaysOnlyAFileThatIsUnderWwwroot() throws Exception {
        start("default");
        List<MediaPlayer> players = playersCreated("ding.mp3");
        // A name with no file under wwwroot creates no player at all.
        call("{\"Class\":\"Audio\",\"Methon\":\"PlaySound\",\"Params\":[\"missing.mp3\"]}");
        assertTrue(players.isEmpty());
        call("{\"Class\":\"Audio\",\"Methon\":\"PlaySound\",\"Params\":[\"ding.mp3\"]}");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        // After the first player reports an error, a later PlaySound still starts, on a new
        // player.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        call("{\"Class\":\"Audio\",\"Methon\":\"PlaySound\",\"Params\":[\"ding.mp3\"]}");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void nativeUiAlertCallsBackWhenItsButtonIsClicked() throws Exception {
        start("default");
        // The title and button text are passed empty: the title stays empty and the button falls
        // back to the dialogt_ok string.
        call("{\"Class\":\"NativeUI\",\"Methon\":\"Alert\",\"Params\":[\"msg\",\"\",\"\",\"AppCallback_ok\"]}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("msg", shadowOf(dialog).getMessage());
        assertEquals("", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.dialogt_ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.runFor(100);
        // The fourth param names the function that the button click calls, with no arguments.
        assertEquals("AppCallback_ok();", lastScript());
    }

    @Test
    public void taxisAnswersTheStoredHtmlVersionAndClosesTheApp() throws Exception {
        start("default");
        assertEquals("{\"data\":\"1.0.0\",\"type\":\"String\"}", call("{\"Class\":\"Taxis\",\"Methon\":\"GetLocalHtmlVersion\",\"Params\":[]}"));
        // GetLocalHtmlVersion answers the localHtmlVersion preference, so writing 1.0.1 there
        // changes the next reply.
        activity.getSharedPreferences("XApp", Context.MODE_PRIVATE).edit().putString("localHtmlVersion", "1.0.1").commit();
        assertEquals("{\"data\":\"1.0.1\",\"type\":\"String\"}", call("{\"Class\":\"Taxis\",\"Methon\":\"GetLocalHtmlVersion\",\"Params\":[]}"));
        // The Taxis CloseApp also exits with status 0.
        call("{\"Class\":\"Taxis\",\"Methon\":\"CloseApp\",\"Params\":[]}");
        assertEquals(Integer.valueOf(0), AppStart.exitStatus);
    }

    @Test
    public void anUnknownClassOrMethonAnswersNothing() throws Exception {
        start("default");
        // An unknown class or an unknown method gives a null reply, not an error.
        assertNull(call("{\"Class\":\"Nope\",\"Methon\":\"GetValue\",\"Params\":[\"k\"]}"));
        assertNull(call("{\"Class\":\"Device\",\"Methon\":\"Nope\",\"Params\":[]}"));
    }

    /** Puts a sound file under wwwroot, known to the device's media player; collects the players made. */
    private List<MediaPlayer> playersCreated(String name) throws Exception {
        File sound = new File(XAppWebView.wwwrootPath + name);
        // The file's bytes are not real audio; the shadow player only needs media info registered
        // for the path, here a 1000 ms duration with no preparation delay.
        Files.write(sound.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer made from now on, so a test can inspect
        // the players the app creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }
}
