/*
 * Routes the page's JavaScript prompt calls into the web view's message processor and handles the
 * page's file inputs. onShowFileChooser stores the page's callback in a static field, shows a
 * camera, gallery or cancel dialog, and starts CameraResultActivity with the chosen index. That
 * activity, or the cancel item, later calls handleCallback, which delivers the Uri and clears the
 * stored callbacks. Because the callbacks are static, only one pending chooser is held at a time.
 */
package com.framework.xappframework.Framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.framework.xappframework.R;

/**
 * The page's prompt(json) is the bridge to the native plug-ins; an input of type file opens
 * CameraResultActivity, which answers through handleCallback.
 */
public class XAppWebViewChromeClient extends WebChromeClient {
    /**
     * This single-Uri callback is answered only when no array callback is waiting; nothing in this
     * class sets it.
     */
    public static ValueCallback<Uri> mFilePathCallback;
    public static ValueCallback<Uri[]> mFilePathCallbackArray;
    private XAppWebView xAppWebView;

    public XAppWebViewChromeClient(XAppWebView xAppWebView) {
        this.xAppWebView = xAppWebView;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Whatever scriptMessageProcess returns becomes prompt()'s return value in the page, so
        // each bridge call answers synchronously. Returning true tells the WebView the prompt was
        // handled and no dialog is shown.
        result.confirm(xAppWebView.scriptMessageProcess(message));
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored statically so CameraResultActivity, a separate activity, can
        // answer it. A new chooser replaces any callback still waiting.
        mFilePathCallbackArray = filePathCallback;
        String[] items = {
                xAppWebView.getContext().getString(R.string.selectImage_camera),
                xAppWebView.getContext().getString(R.string.selectImage_photo),
                xAppWebView.getContext().getString(R.string.selectImage_cancel)
        };
        // setCancelable(false) stops back or an outside tap from closing the dialog while the
        // page's callback is still unanswered.
        new AlertDialog.Builder(xAppWebView.getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item indexes follow the items array: 0 is the camera, 1 the gallery, and
                        // 2 cancel.
                        if (which == 2) {
                            // Answered with nothing, so the page can choose again.
                            handleCallback(null);
                            return;
                        }
                        Intent intent = new Intent(XAppWebView.MainActivity, CameraResultActivity.class);
                        // The index is passed on as the Type extra. The tests show that 0 makes
                        // the activity start an image capture and 1 a gallery chooser.
                        intent.putExtra("Type", which);
                        XAppWebView.MainActivity.startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
        // Returning true tells the WebView that this client will answer filePathCallback itself,
        // later, through handleCallback.
        return true;
    }

    /**
     * Answers whichever file chooser callback is waiting, then clears both.
     */
    public static void handleCallback(Uri uri) {
        // A null uri becomes a null array, not an array holding null.
        if (mFilePathCallbackArray != null) {
            mFilePathCallbackArray.onReceiveValue(uri == null ? null : new Uri[]{uri});
        } else if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(uri);
        }
        // Both fields are cleared after answering, so a second call cannot reach the same callback
        // and a call with nothing waiting does nothing.
        mFilePathCallbackArray = null;
        mFilePathCallback = null;
    }
}
