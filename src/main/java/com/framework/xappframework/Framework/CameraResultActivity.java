/*
 * Opens the camera or the image picker for a web page's file chooser, hands the chosen image uri
 * back through XAppWebViewChromeClient.handleCallback, then finishes. The "Type" extra picks the
 * source, and the photo path is saved across recreation so a restarted activity can still find a
 * captured photo. A camera photo is added to the media store and a compressed copy is written to
 * compressPath, but the uri returned is the original photo's.
 */
package com.framework.xappframework.Framework;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.widget.Toast;

import com.framework.xappframework.Command.FileUtils;
import com.framework.xappframework.Command.PictureUtil;
import com.framework.xappframework.R;

import java.io.File;

public class CameraResultActivity extends Activity{
    /**
     * These request codes tell camera results apart from picker results in onActivityResult.
     */
    private final int FILECHOOSER_RESULTCODE = 1;
    private final int REQ_CAMERA = 2;
    private final int REQ_CHOOSE = 3;
    /**
     * Uri handed to the camera as EXTRA_OUTPUT and later returned to the web page.
     */
    Uri cameraUri;
    /**
     * Full file path of the photo being captured; it is saved in onSaveInstanceState.
     */
    String imagePaths;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // Fixed compress target at external storage/fuiou_wmp/temp/compress.jpg, with its
            // folder created first; every compression targets this one path.
            compressPath = Environment.getExternalStorageDirectory().getPath() + "/fuiou_wmp/temp";
            new File(compressPath).mkdirs();
            compressPath += (File.separator + "compress.jpg");
            type = getIntent().getIntExtra("Type",0);
            // A saved non-empty path means the activity was recreated while the camera was open.
            // If that photo decodes, it is processed and returned at once without waiting for a
            // result.
            if(savedInstanceState != null && savedInstanceState.getString("CapturePath") != null
                    && !savedInstanceState.getString("CapturePath").equals("")){
                imagePaths = savedInstanceState.getString("CapturePath");
                System.out.println("savedInstanceState imagePaths:"+imagePaths);
                Bitmap mBitmap = PictureUtil.GetBitmap(imagePaths);
                if (mBitmap != null) {
                    System.out.println("mBitmap != null");
                    afterOpenCamera();
                    // Rebuilt as a file uri because the uri made in openCamera is not kept across
                    // recreation.
                    cameraUri = Uri.fromFile(new File(imagePaths));
                    XAppWebViewChromeClient.handleCallback(cameraUri);
                    finish();
                }
            }else if (savedInstanceState == null) {
                // Type 0 opens the camera and type 1 opens the gallery. Any other value opens
                // nothing. A recreated activity opens nothing again: its pending result still comes.
                switch (type) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        chosePic();
                        break;
                }
            }


    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState){
        outState.putString("CapturePath",imagePaths);
        super.onSaveInstanceState(outState);
    }

    private int type;
    String compressPath = "";

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the photo by the current milliseconds under external storage/temp, giving each
        // capture its own file.
        imagePaths = Environment.getExternalStorageDirectory().getPath() + "/temp/" + System.currentTimeMillis() + ".jpg";
        File vFile = new File(imagePaths);
        // Creates the folder for a new name, or deletes a leftover file with the same name so the
        // camera writes a fresh one.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        // From API 24 up, a content uri from the package name plus ".fileprovider" authority is
        // used, with read permission granted to the camera app; older versions get a plain file
        // uri.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", vFile);
            cameraUri = imageUri;
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(vFile);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        startActivityForResult(intent, REQ_CAMERA);
    }

    private void chosePic() {
        FileUtils.delFile(compressPath);
        Intent innerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, REQ_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Nothing is handled when no web-side callback is waiting.
        if (XAppWebViewChromeClient.mFilePathCallback == null && XAppWebViewChromeClient.mFilePathCallbackArray == null)
            return;

        Uri uri = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CAMERA) {
                Bitmap mBitmap = PictureUtil.GetBitmap(imagePaths);
                // If the photo can't be decoded, the callback is answered with a null uri.
                if (mBitmap != null) {
                    afterOpenCamera();
                    uri = cameraUri;
                }
            } else if (requestCode == REQ_CHOOSE) {
                if (intent != null && resultCode == RESULT_OK) {
                    // The picker's content uri is returned as is, not compressed.
                    uri = intent.getData();
                }
            }
        }
        // Reached for every result, so a non-OK result code answers the callback with a null uri.
        XAppWebViewChromeClient.handleCallback(uri);
        finish();
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void afterOpenCamera() {
        File f = new File(imagePaths);
        addImageGallery(f);
        FileUtils.compressFile(f.getPath(), compressPath);
    }

    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        // Inserts a media store row pointing at the file's absolute path with a JPEG MIME type, so
        // gallery apps can list it.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Turns a picked content uri into a file path through the DATA column and returns a file uri
     * for its compressed copy. If the query fails or the format is not accepted, it shows a toast
     * and returns null.
     */
    private Uri afterChosePic(Intent data) {
        Uri uri = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
        if (cursor == null) {
            Toast.makeText(CameraResultActivity.this, getString(R.string.uploadImageSupportFormat), Toast.LENGTH_SHORT).show();
        } else {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            // Only the exact suffixes .png, .PNG, .jpg and .JPG pass; for example "a.jpeg" or
            // "a.Jpg" shows the format toast and returns null.
            if (path == null || (!path.endsWith(".png") && !path.endsWith(".PNG") && !path.endsWith(".jpg") && !path.endsWith(".JPG"))) {
                Toast.makeText(CameraResultActivity.this, getString(R.string.uploadImageSupportFormat), Toast.LENGTH_SHORT).show();
            } else {
                File newFile = FileUtils.compressFile(path, compressPath);
                uri = Uri.fromFile(newFile);
            }
        }
        return uri;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key answers the pending callback with a null uri and clears both, so a later
        // onActivityResult returns early.
        XAppWebViewChromeClient.handleCallback(null);
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
