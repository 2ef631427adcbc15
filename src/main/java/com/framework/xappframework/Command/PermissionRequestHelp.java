/*
 * Runs a success runnable once every requested permission is held, asking the user only when
 * something is missing. Below Android M it runs success at once. From M on, it checks each
 * permission against the current web view's context. If any is missing, it hands both runnables to
 * PermissionRequestActivity through its static fields and starts that activity from the main
 * activity.
 */
package com.framework.xappframework.Command;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.framework.xappframework.Framework.XAppWebView;

public class PermissionRequestHelp {
    public static void permissionRequest(String permission, Runnable successCallback, Runnable failCallback) {
        permissionRequest(new String[]{permission}, successCallback, failCallback);
    }

    public static void permissionRequest(String[] permission, Runnable successCallback, Runnable failCallback) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = XAppWebView.Current.getContext();
            boolean isPermission = false;
            // The loop stops at the first missing permission, and an empty array leaves
            // isPermission false, so the request screen still opens.
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(context, permission[i])
                        == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                } else {
                    isPermission = false;
                    break;
                }
            }
            if (isPermission) {
                if (successCallback != null)
                    successCallback.run();
            } else {
                // These must be stored before startActivity because the activity reads them only
                // when the results come back.
                PermissionRequestActivity.SuccessCallback = successCallback;
                PermissionRequestActivity.FailCallback = failCallback;
                Intent intent = new Intent(context, PermissionRequestActivity.class);
                intent.putExtra("permission", permission);
                XAppWebView.MainActivity.startActivity(intent);
            }
        } else {
            if (successCallback != null)
                successCallback.run();
        }
    }
}
