/*
 * The app's launcher on this host: it plays the device and the page. It starts the server
 * stand-in (-Dsite=FOLDER, default stubs/sites/default), points AppConfig.UpdateAddressUrl at
 * it, launches MainActivity as Android would and prints what the screen shows; then it sends
 * each line of -Dpage=FILE ("{server}" in it standing for the server's address) to the page's
 * prompt() bridge and prints the reply and each script the app evaluates in the page. Run with: mvn -q test -Dtest=AppStart
 */
package com.pridaren.userVersion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.Button;
import android.widget.TextView;

import com.framework.xappframework.Framework.XAppWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The status the app last passed to System.exit, which the device ends the process with. */
    public static volatile Integer exitStatus;
    private static final List<String> screen = new ArrayList<>();
    private static String splash, url, script, toast;
    private static Dialog dialog;

    @Test
    public void start() throws Exception {
        UpdateServer server = new UpdateServer(new File(System.getProperty("site", "stubs/sites/default")));
        try {
            MainActivity activity = launch(server);
            String page = System.getProperty("page");
            if (page != null && !page.isEmpty()) {
                for (String line : Files.readAllLines(new File(page).toPath())) {
                    line = line.replace("{server}", server.address);
                    if (!line.trim().isEmpty()) {
                        print("> " + line);
                        print("< " + prompt(activity.xAppWebView, line));
                        runFor(500);
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Launches MainActivity against the server and runs until the page loads or a dialog is up. */
    public static MainActivity launch(UpdateServer server) {
        trapExit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device: a launch is a new process, so FileProvider's per-process cache starts empty;
        // its picture decoder reads only real pictures; and its gallery takes the file path
        // (_data) that an app targeting SDK 25 registers.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyGallery());
        AppConfig.UpdateAddressUrl = server.address + "/VersionNew.xml";
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new SplashWatcher());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(activity, () -> url != null && splashView(activity) == null || dialog != null && dialog.isShowing());
        return activity;
    }

    /** Sends one line to the page's prompt() as the page's script would; answers the reply. */
    public static String prompt(XAppWebView webView, String line) {
        JsPromptResult result = new JsPromptResult(r -> { });
        webView.getWebChromeClient().onJsPrompt(webView, shadowOf(webView).getLastLoadedUrl(), line, "", result);
        return result.getStringResult();
    }

    /** Runs the main looper (real and app time) until done answers true, at most 20 s. */
    public static void runUntil(MainActivity activity, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step(activity);
            if (done.getAsBoolean()) {
                return;
            }
        }
    }

    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step(null);
        }
    }

    /** What has been printed so far. */
    public static List<String> screen() {
        return screen;
    }

    private static void step(MainActivity activity) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        try {
            while (!looper.isIdle()) {
                looper.runOneTask();
                report(activity);
            }
            looper.idleFor(Duration.ofMillis(50));
        } catch (RuntimeException e) {
            if (exitStatus == null) {
                throw e;
            }
        }
        report(activity);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static View splashView(MainActivity activity) {
        if (activity == null || activity.xAppWebView == null || !(activity.xAppWebView.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup frame = (ViewGroup) activity.xAppWebView.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof SplashScreen) {
                return frame.getChildAt(i);
            }
        }
        return null;
    }

    private static void report(MainActivity activity) {
        if (activity != null && splash != null && splashView(activity) == null) {
            print("splash: removed");
            splash = null;
        }
        XAppWebView webView = XAppWebView.Current;
        if (webView != null) {
            String loaded = shadowOf(webView).getLastLoadedUrl();
            // Bugly's script monitor also loads a javascript: url; the page is the file url.
            if (loaded != null && !loaded.startsWith("javascript:") && !loaded.equals(url)) {
                print("page: " + loaded);
                url = loaded;
            }
            String evaluated = shadowOf(webView).getLastEvaluatedJavascript();
            if (evaluated != null && !evaluated.equals(script)) {
                print("js: " + evaluated);
            }
            script = evaluated;
        }
        String latestToast = ShadowToast.getTextOfLatestToast();
        if (latestToast != null && !latestToast.equals(toast)) {
            print("toast: " + latestToast);
        }
        toast = latestToast;
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != dialog && latest != null && latest.isShowing()) {
            StringBuilder shown = new StringBuilder("dialog:");
            if (latest instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) latest;
                shown.append(" title=").append(shadowOf(alert).getTitle());
                shown.append(" message=").append(shadowOf(alert).getMessage());
                if (alert.getListView() != null) {
                    shown.append(" items=").append(Arrays.toString(shadowOf(alert).getItems()));
                }
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = alert.getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        shown.append(" [").append(button.getText()).append("]");
                    }
                }
            }
            print(shown.toString());
        }
        dialog = latest;
    }

    /** The device's gallery for an app targeting SDK 25: each insert gets the next id. */
    private static class LegacyGallery extends ContentProvider {
        private long lastId;

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++lastId);
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Prints the splash texts as they change, from the moment MainActivity has created its splash. */
    private static class SplashWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            View splashView = activity instanceof MainActivity ? splashView((MainActivity) activity) : null;
            if (splashView != null) {
                TextView title = (TextView) ((ViewGroup) splashView).getChildAt(0);
                splash = title.getText().toString();
                print("splash: " + splash);
                title.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable text) {
                        print("splash: " + text);
                    }
                });
            }
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static void print(String line) {
        screen.add(line);
        System.out.println(line);
    }

    /** System.exit ends the process on a device; here it is recorded and printed instead. */
    private static void trapExit() {
        exitStatus = null;
        screen.clear();
        splash = url = script = toast = null;
        dialog = null;
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkPermission(Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    for (StackTraceElement frame : new Throwable().getStackTrace()) {
                        if (frame.getClassName().startsWith("org.apache.maven.surefire")) {
                            return;
                        }
                    }
                    exitStatus = status;
                    System.out.println("process: exit(" + status + ")");
                    throw new SecurityException("exit(" + status + ")");
                }
            });
        }
    }
}
