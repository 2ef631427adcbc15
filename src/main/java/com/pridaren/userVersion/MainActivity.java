/*
 * Builds a full-screen, keep-screen-on activity whose content is a web view with a splash overlay
 * on top, and registers speech, GPS, taxi and push bridges on that web view. On the first launch,
 * the bundled wwwroot.zip asset is unpacked into local storage, tracked by the isInit flag in the
 * XApp preferences. UpdateManager then runs its update check with the web view and splash, and the
 * runnable it is given loads login.html and fades the splash out. Resources are always resolved in
 * Traditional Chinese, back presses go to the web view, and destroying the activity ends the whole
 * process.
 */
package com.pridaren.userVersion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pridaren.userVersion.command.AndroidBug5497Workaround;
import com.pridaren.userVersion.command.PowerLockHelper;
import com.pridaren.userVersion.plus.GpsPlus;
import com.pridaren.userVersion.plus.PushPlus;
import com.pridaren.userVersion.plus.SpeechPlus;
import com.pridaren.userVersion.plus.TaxisPlus;
import com.pridaren.userVersion.push.Push;
import com.pridaren.userVersion.push.fcmpush.FCMPush;
import com.framework.xappframework.Framework.XApp;
import com.framework.xappframework.Framework.XAppWebView;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;
import java.util.Locale;

public class MainActivity extends Activity {
    private static String TAG = MainActivity.class.getSimpleName();
    public XAppWebView xAppWebView;
    /**
     * Assigned only once onCreate passes the repeat-launch check; onDestroy releases its wake
     * lock.
     */
    PowerLockHelper powerLockHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any exception in setup is only printed, leaving the activity with whatever views and
        // helpers were created before the failure.
        try{
            // A launch brought to the front counts as a repeat run. It is reported and finished
            // before any field is set, so onDestroy must null-check both fields.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                CrashReport.postCatchedException(new Exception("MainActivity recurring run!!!!"));
                XApp.errorLog("XApp", "MainActivity recurring run!!!!");
                this.finish();
                return;
            }
            // Window features must be requested before setContentView below, or the platform
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏顶部时间栏

            // 常亮
            try{
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // 电源管理
                powerLockHelper = new PowerLockHelper(this);
                powerLockHelper.acquireWakeLock();
                // Writing system settings can throw without permission. It comes last in the try,
                // so a failure here skips neither keep-screen-on nor the wake lock.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.WIFI_SLEEP_POLICY,
                        Settings.System.WIFI_SLEEP_POLICY_NEVER);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }


            // The web view is added before the splash, so in the FrameLayout the splash draws on
            // top and hides the page until it is removed.
            FrameLayout frame = new FrameLayout(this);
            xAppWebView = new XAppWebView(this);
            xAppWebView.addJavascriptInterface(SpeechPlus.class,"Speech");
            xAppWebView.addJavascriptInterface(GpsPlus.class,"GPS");
            xAppWebView.addJavascriptInterface(TaxisPlus.class,"Taxis");

            Push.setInstance(new FCMPush());

            xAppWebView.addJavascriptInterface(PushPlus.class,"Push");

            frame.addView(xAppWebView);

            final SplashScreen splashScreen = new SplashScreen(this);
            frame.addView(splashScreen);

            setContentView(frame);

            AndroidBug5497Workaround.assistActivity(this);

            final SharedPreferences spf = getSharedPreferences("XApp", Activity.MODE_PRIVATE);
            Boolean isInit = spf.getBoolean("isInit", false);

            if (!isInit) {
                Log.d("XApp", "KcApp One Init..............");

                // The flag is written only after unZipToLocal returns without throwing, so a
                // failed unpack leaves isInit false and is retried on the next launch; commit
                // writes it synchronously.
                try {
                    InputStream is = this.getAssets().open("Content/wwwroot.zip");
                    xAppWebView.unZipToLocal(is);

                    SharedPreferences.Editor editor = spf.edit();
                    editor.putBoolean("isInit", true);
                    editor.commit();
                } catch (Exception ex) {
                    BuglyLog.e("XApp", "首次初始化异常", ex);
                    ex.printStackTrace();
                    CrashReport.postCatchedException(ex);
                }
            }

            UpdateManager update = new UpdateManager(xAppWebView,splashScreen);

            // The callback does not assume it is on the UI thread: view changes go through
            // runOnUiThread and the hide through a main-looper Handler.
            update.checkUpdate(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            splashScreen.setTitle(xAppWebView.getContext().getString( R.string.Loading));
                            xAppWebView.loadUrlEx("login.html");
                        }
                    });


                    // The 500 ms delay counts from posting, not from when the page finishes
                    // loading; hide then starts its own 500 ms fade, so the splash is fully gone
                    // about 1 s after this callback runs.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            splashScreen.hide();
                            CrashReport.setJavascriptMonitor(MainActivity.this.xAppWebView, true);
                        }
                    }, 500);
                }
            });


        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Every call builds a fresh default Configuration, sets the Traditional Chinese locale and
     * applies it to the shared Resources, so strings resolve in that locale whatever the device
     * language; fields other than the locale keep setToDefaults values.
     */
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        config.locale = Locale.TRADITIONAL_CHINESE;

        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * super is not called, so the back key never finishes the activity here; the web view decides
     * what back does.
     */
    public void onBackPressed() {
        xAppWebView.onBackPressed();
    }

    /**
     * super.onDestroy sits in finally so the required super call still happens when releasing the
     * lock or destroying the web view throws.
     */
    protected void onDestroy(){
        Log.d("XApp", "MainActivity_onDestroy");
        try
        {
            if (powerLockHelper != null) {
                powerLockHelper.releaseWakeLock();
            }
            if(xAppWebView!=null){
                xAppWebView.destroy();
                xAppWebView = null;
            }
        } catch (Exception ex) {
            Log.d( "XAPP", "onDestroy 异常:" + ex.getMessage() );
            ex.printStackTrace();
        } finally {
            super.onDestroy();
        }

        // Ends the process after cleanup, so the next launch starts a new process and
        // MyApplication.onCreate runs again.
        System.exit(0);
    }
}
