/*
 * Exercises the update check against UpdateServer sites. A newer HTML version fetches only the
 * files whose MD5 changed. A config entry that points outside wwwroot fails the update. A newer
 * app version is downloaded after OK and the permission grant, then installed through the
 * FileProvider. A removed SD card, a Cancel, and an unreadable answer with Retry or Cancel each
 * take their own path.
 */
package com.pridaren.userVersion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import com.framework.xappframework.Command.FileUtils;
import com.framework.xappframework.Command.PermissionRequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /**
     * The page counts as loaded once AppStart has printed that the splash view left the WebView's
     * parent.
     */
    private boolean pageLoaded() {
        return AppStart.screen().contains("splash: removed");
    }

    @Test
    public void aNewHtmlVersionFetchesOnlyTheChangedFiles() throws Exception {
        // The server's config lists login.html with the bundled MD5 and a new js\app.js; the
        // server holds no login.html, so fetching it again would fail the update.
        start("webupdate");
        assertTrue(pageLoaded());
        assertTrue(AppStart.screen().contains("splash: " + activity.getString(R.string.Updateing) + "0/1"));
        assertTrue(AppStart.screen().contains("splash: " + activity.getString(R.string.Updated)));
        String wwwroot = activity.getFilesDir() + "/wwwroot/";
        assertEquals(new String(Files.readAllBytes(new File("stubs/sites/webupdate/wwwroot/js/app.js").toPath())),
                FileUtils.getFileString(wwwroot + "js/app.js"));
        // The stored config must now hold the server's entry for js\app.js with its new MD5.
        assertTrue(FileUtils.getFileString(wwwroot + "htmlUpdateConfig.xml").contains("MD5=\"0c8beef9bc94bce425f2d25f41c070fc\">js\\app.js</File>"));
        // The stored HTML version must become 1.0.1.
        assertEquals("1.0.1", activity.getSharedPreferences("XApp", Context.MODE_PRIVATE).getString("localHtmlVersion", null));
    }

    @Test
    public void aFileNamedOutsideWwwrootIsRefusedAndTheUpdateFails() throws Exception {
        // Builds a one-off site: the webupdate VersionNew.xml plus a config whose only entry is
        // ..\evil.js. Resolved under wwwroot, that path would land in the files directory itself,
        // so the test checks that no evil.js appears there and that the UpdateError dialog is
        // shown.
        File site = Files.createTempDirectory("site").toFile();
        Files.copy(new File("stubs/sites/webupdate/VersionNew.xml").toPath(), new File(site, "VersionNew.xml").toPath());
        Files.write(new File(site, "htmlUpdateConfig.xml").toPath(),
                "<HtmlUpdateConfig><File MD5=\"1\">..\\evil.js</File></HtmlUpdateConfig>".getBytes());
        Files.write(new File(site, "evil.js").toPath(), "evil".getBytes());
        server = new UpdateServer(site);
        activity = AppStart.launch(server);
        assertEquals(activity.getString(R.string.UpdateError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(new File(activity.getFilesDir(), "evil.js").exists());
    }

    @Test
    public void aNewAppVersionIsDownloadedAndInstalledAfterOk() throws Exception {
        start("appupdate");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.IosUpdateTitle), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.IosUpdateTip), shadowOf(dialog).getMessage());
        // OK on the update dialog first leads to a storage permission request through
        // PermissionRequestActivity, which the test then builds from the started intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.runFor(50);

        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionRequestActivity permission = Robolectric.buildActivity(PermissionRequestActivity.class, ask).create().get();
        // Plays the system's answer: request code 321, the asked permissions, and
        // PERMISSION_GRANTED.
        permission.onRequestPermissionsResult(321, ask.getStringArrayExtra("permission"), new int[]{PackageManager.PERMISSION_GRANTED});
        // The download ends with the install intent and System.exit, so the test waits until
        // AppStart has recorded an exit status.
        AppStart.runUntil(activity, () -> AppStart.exitStatus != null);

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered as a content uri under the app's fileprovider authority, with the
        // package-archive MIME type.
        assertEquals("com.pridaren.userVersion.fileprovider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "temp/temp.apk");
        // The file saved to external storage at temp/temp.apk must match the served
        // userVersion.apk byte for byte as text.
        assertEquals(FileUtils.getFileString("stubs/sites/appupdate/userVersion.apk"), FileUtils.getFileString(apk.getPath()));
        assertEquals(Integer.valueOf(0), AppStart.exitStatus);
    }

    @Test
    public void withoutAnSdCardTheAppUpdateSaysSo() throws Exception {
        start("appupdate");
        // The storage state is changed after the dialog is up but before OK, so the SD card check
        // happens when OK is clicked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.runFor(50);
        AlertDialog noCard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.checkSDcard), shadowOf(noCard).getMessage());
        // The no-card dialog must be built on the activity, which its context wraps, and not on
        // another context.
        assertSame(activity, ((ContextWrapper) noCard.getContext()).getBaseContext());
    }

    @Test
    public void cancellingTheAppUpdateGoesOnToThePage() throws Exception {
        start("appupdate");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel skips the app update and goes on to load the page.
        AppStart.runUntil(activity, this::pageLoaded);
        assertTrue(pageLoaded());
    }

    @Test
    public void anUnreadableAnswerAsksToRetryOrCancel() throws Exception {
        start("badxml");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.UpdateError), shadowOf(dialog).getMessage());

        // Retry on the error dialog repeats the check, so a working server is started and
        // UpdateAddressUrl is pointed at it again, since launch set it to the old server.
        server.stop();
        server = new UpdateServer(new File("stubs/sites/default"));
        AppConfig.UpdateAddressUrl = server.address + "/VersionNew.xml";
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.runUntil(activity, this::pageLoaded);
        assertTrue(pageLoaded());

        // The same error dialog's Cancel button must kill the process, which ShadowProcess records
        // instead of ending the test.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.runFor(50);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
