/*
 * Robolectric tests for bridge calls that hand off to other activities: the file chooser through
 * CameraResultActivity, the picture picker, phone and SMS calls, a refused permission, and speech
 * recognition. Each test starts the app on the default stub site and drives dialogs and started
 * activities by hand. It plays the outside app with receiveResult, then checks what reaches the
 * page, either through the chooser answers recorded in chosen or through the last evaluated
 * script.
 */
package com.pridaren.userVersion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.speech.RecognizerIntent;
import android.webkit.ValueCallback;

import com.framework.xappframework.Command.PermissionRequestActivity;
import com.framework.xappframework.Framework.CameraResultActivity;
import com.pridaren.userVersion.plus.SpeechActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFlowsTest extends AppTestBase {
    /**
     * Every answer the page's file chooser callback receives, in order; a null entry means no file
     * was chosen.
     */
    private final List<Uri[]> chosen = new ArrayList<>();

    /** The page's input of type file: the choice dialog, then the item picked. */
    private CameraResultActivity chooseFile(int item) {
        // This method reference takes the place of the page's callback and records each answer in
        // chosen.
        ValueCallback<Uri[]> pageCallback = chosen::add;
        // onShowFileChooser is called directly on the client the web view holds, with null chooser
        // params, since the client never reads them.
        shadowOf(activity.xAppWebView).getWebChromeClient().onShowFileChooser(activity.xAppWebView, pageCallback, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The items must stay in camera, gallery, cancel order, because the clicked index is what
        // becomes the Type extra.
        assertArrayEquals(new CharSequence[]{activity.getString(R.string.selectImage_camera),
                activity.getString(R.string.selectImage_photo), activity.getString(R.string.selectImage_cancel)}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(item);
        // Runs the app briefly so the click's effects settle before the started activity is read.
        AppStart.runFor(50);
        // Cancel answers through handleCallback straight away and starts no activity, so there is
        // nothing to build.
        if (item == 2) {
            return null;
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(item, next.getIntExtra("Type", -1));
        // The activity is built from the very intent the dialog sent, so it sees the same Type
        // extra.
        return Robolectric.buildActivity(CameraResultActivity.class, next).create().get();
    }

    /** Plays the camera app: writes the photo where it was asked to, then answers OK. */
    private Intent takePhoto(CameraResultActivity camera, boolean decodable) throws Exception {
        // CameraResultActivity must ask for an image capture with an output Uri. The photo is
        // written into the temp folder on external storage, under that Uri's last path segment.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStorageDirectory(), "temp/" + output.getLastPathSegment());
        if (decodable) {
            FileOutputStream out = new FileOutputStream(photo);
            // An 8x8 PNG is enough for BitmapFactory to decode, while the other branch writes text
            // that cannot be decoded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } else {
            Files.write(photo.toPath(), "not a picture".getBytes());
        }
        // The OK result carries no data intent, so the activity must find the photo through the
        // output Uri it chose.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        return capture;
    }

    @Test
    public void theFileChooserTakesAPhotoAndHandsItsUriToThePage() throws Exception {
        start("default");
        CameraResultActivity camera = chooseFile(0);
        Intent capture = takePhoto(camera, true);
        // There is exactly one answer: the output Uri, wrapped in a one-element array.
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[]{capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, chosen.get(0));
        // The activity also leaves a non-empty compressed JPEG under fuiou_wmp/temp on external
        // storage, and it finishes once it has answered.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "fuiou_wmp/temp/compress.jpg").length() > 0);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeDecodedAnswersNoUri() throws Exception {
        start("default");
        CameraResultActivity camera = chooseFile(0);
        takePhoto(camera, false);
        // An undecodable photo still produces exactly one answer, a null one, so the page's
        // callback is not left pending.
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void theFileChooserPicksFromTheGalleryOrIsCancelled() throws Exception {
        start("default");
        CameraResultActivity gallery = chooseFile(1);
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // Gallery mode opens a chooser intent rather than a picker directly.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri comes back as the result intent's data and is handed to the page
        // unchanged.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.get(0));

        // The cancel item adds one more answer, a null one, without starting any activity.
        chooseFile(2);
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));

        // Pressing back in the gallery activity before any result must also answer null, so the
        // callback is cleared for the next chooser.
        chooseFile(1).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, chosen.size());
        assertNull(chosen.get(2));
    }

    @Test
    public void thePicturePickerNeedsAnSdCardAndOpensTheCamera() throws Exception {
        start("default");
        // When storage is not mounted, PictureCameraPicker shows the checkSDcard toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        call("{\"Class\":\"System\",\"Methon\":\"PictureCameraPicker\",\"Params\":[\"image\",\"AppCallback_pic\"]}");
        assertEquals(activity.getString(R.string.checkSDcard), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        call("{\"Class\":\"System\",\"Methon\":\"PictureCameraPicker\",\"Params\":[\"image\",\"AppCallback_pic\"]}");
        // Item 1 of the picker's dialog opens CameraResultActivity in gallery mode, just as the
        // file chooser does.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppStart.runFor(50);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("Type", -1));
    }

    @Test
    public void callPhoneAsksToConfirmThenCalls() throws Exception {
        start("default");
        // Granting CALL_PHONE first avoids PermissionRequestActivity, so the confirm dialog
        // appears straight away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call("{\"Class\":\"System\",\"Methon\":\"CallPhone\",\"Params\":[\"12345\"]}");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's message is the bare number passed as the only param.
        assertEquals("12345", shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.runFor(50);
        // Confirming starts ACTION_CALL with a tel: Uri built from the number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:12345", dial.getDataString());

        // CallSms shows no confirm dialog; it starts an SMS compose intent to the number at once.
        call("{\"Class\":\"System\",\"Methon\":\"CallSms\",\"Params\":[\"12345\"]}");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:12345", sms.getDataString());
    }

    @Test
    public void aRefusedPermissionShowsTheNoPermissionMessage() throws Exception {
        start("default");
        // No permission is granted here, so CallPhone starts PermissionRequestActivity, naming the
        // permissions in its permission string array extra.
        call("{\"Class\":\"System\",\"Methon\":\"CallPhone\",\"Params\":[\"12345\"]}");
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, ask).create().get();
        // A single denial is fed straight into onRequestPermissionsResult with request code 321.
        request.onRequestPermissionsResult(321, ask.getStringArrayExtra("permission"), new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.selectImage_noPermission), shadowOf(refused).getMessage());
        // The refusal dialog is built on the main activity rather than on the finishing request
        // activity, so it stays on screen after the request activity goes.
        assertSame(activity, ((ContextWrapper) refused.getContext()).getBaseContext());
        assertTrue(request.isFinishing());
    }

    @Test
    public void speechSendsTheBestMatchToTheCallback() throws Exception {
        start("default");
        // RECORD_AUDIO is granted so that BeginSpeech starts SpeechActivity directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("{\"Class\":\"Speech\",\"Methon\":\"BeginSpeech\",\"Params\":[\"AppCallback_sp\"]}");
        SpeechActivity speech = Robolectric.buildActivity(SpeechActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
        Intent recognize = shadowOf(speech).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        // The recogniser is asked to recognise in zh_HK.
        assertEquals("zh_HK", recognize.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("A 去 B", "A 到 B")));
        shadowOf(speech).receiveResult(recognize, Activity.RESULT_OK, result);
        AppStart.runFor(50);
        // Only the first, best-ranked result is passed to the named callback, as a script call
        // with 1 and that text.
        assertEquals("AppCallback_sp(1,\"A 去 B\");", lastScript());
        assertTrue(speech.isFinishing());

        // With checkActivities(true), starting an intent that no activity resolves fails, as on a
        // device without a recogniser, and SpeechActivity must then finish at once.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(Robolectric.buildActivity(SpeechActivity.class).create().get().isFinishing());
    }
}
