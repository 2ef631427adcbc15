/*
 * Starts voice input for the page once the record-audio permission is granted; the result arrives
 * later through SpeechActivity's static callback.
 */
package com.pridaren.userVersion.plus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.framework.xappframework.AppPlus.XAppPlus;
import com.framework.xappframework.Command.PermissionRequestHelp;
import com.framework.xappframework.Framework.JsCallback;
import com.framework.xappframework.Framework.XAppWebView;

public class SpeechPlus extends XAppPlus {
    private static String TAG = SpeechPlus.class.getSimpleName();

    /**
     * 开始语音识别
     */
    public void BeginSpeech(final JsCallback callback) {
        final Context context=this.getContext();
        PermissionRequestHelp.permissionRequest(Manifest.permission.RECORD_AUDIO, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SpeechActivity.class);
                // Set before the activity starts so that onActivityResult finds it.
                SpeechActivity.SpeechCallback=callback;
                // Started from the framework's main activity rather than from the plugin context.
                XAppWebView.MainActivity.startActivity(intent);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // On denial only a log line is written, and the page callback is never invoked.
                Log.d(TAG,"no permission!!!!!!");
            }
        });
    }
}
