/*
 * Checks the first launch: the site is unpacked under files/wwwroot, login.html is loaded with
 * restrictive WebView settings, the splash is removed, and a wake lock is held until onDestroy. It
 * also checks that a repeated launch is logged and finished, and that the back key and
 * connectivity broadcasts reach the page as plus.trigger scripts.
 */
package com.pridaren.userVersion;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebSettings;

import com.framework.xappframework.Command.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void startUnpacksTheSiteOnceAndLoadsTheLoginPage() throws Exception {
        start("default");
        File wwwroot = new File(activity.getFilesDir(), "wwwroot");
        // AppStart.screen holds the lines AppStart printed while watching the launch; the page
        // line carries the full file url.
        assertTrue(AppStart.screen().contains("page: file://" + wwwroot + "/login.html"));
        assertTrue(AppStart.screen().contains("splash: removed"));
        WebSettings settings = activity.xAppWebView.getSettings();
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertTrue(new File(wwwroot, "htmlUpdateConfig.xml").isFile());
        // The XApp preference isInit must be true once the site has been unpacked.
        assertTrue(activity.getSharedPreferences("XApp", Context.MODE_PRIVATE).getBoolean("isInit", false));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        View content = (View) activity.xAppWebView.getParent();
        // The WebView's parent must be sized to the full height of the root view.
        assertEquals(content.getRootView().getHeight(), content.getLayoutParams().height);

        // onDestroy calls System.exit. AppStart's security manager records the status and throws
        // SecurityException, and the catch lets the test go on. The wake lock must already be
        // released by then, and the recorded status must be 0.
        try {
            activity.onDestroy();
        } catch (SecurityException exitTrapped) {
        }
        assertFalse(wakeLock.isHeld());
        assertEquals(Integer.valueOf(0), AppStart.exitStatus);
    }

    @Test
    public void aRepeatLaunchIsLoggedAndFinishes() {
        // A launch intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT counts as a repeat run. The
        // activity must finish during onCreate and append its message to cache/error.txt.
        Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        MainActivity repeat = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        assertTrue(repeat.isFinishing());
        String errors = FileUtils.getFileString(repeat.getCacheDir() + "/error.txt");
        assertTrue(errors.contains("[XApp]MainActivity recurring run!!!!"));
    }

    @Test
    public void backKeyAndNetworkChangesReachThePage() throws Exception {
        start("default");
        activity.onBackPressed();
        AppStart.runFor(100);
        // The window.plus&& guard makes the script do nothing on a page without a plus object.
        assertEquals("window.plus&&window.plus.trigger('onBackPressed')", lastScript());

        // Robolectric starts with an active network, so the first broadcast must trigger 'online'.
        // Clearing the active network on the next lines must trigger 'offline'. The 300 ms wait
        // allows for handling after the broadcast.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.runFor(300);
        assertEquals("window.plus&&window.plus.trigger('online')", lastScript());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.runFor(300);
        assertEquals("window.plus&&window.plus.trigger('offline')", lastScript());
    }
}
