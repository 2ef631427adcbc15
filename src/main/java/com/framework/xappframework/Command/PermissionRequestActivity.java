/*
 * Shows the system permission dialog for the names passed in the "permission" extra. It reports
 * the outcome through two static runnables that the caller sets before starting this activity. The
 * success runnable runs only when every result is granted; otherwise the fail runnable runs, and
 * afterwards both are cleared and the activity finishes.
 */
package com.framework.xappframework.Command;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class PermissionRequestActivity extends Activity {
    public static Runnable SuccessCallback = null;
    public static Runnable FailCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permission = this.getIntent().getStringArrayExtra("permission");
        ActivityCompat.requestPermissions(this, permission, 321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array leaves isPermission false, so it counts as a failure.
        if (requestCode == 321) {
            boolean isPermission = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                } else {
                    isPermission = false;
                    break;
                }
            }
            if (isPermission) {
                if (SuccessCallback != null)
                    SuccessCallback.run();
            } else if (FailCallback != null)
                FailCallback.run();
        }
        // These are cleared for any request code, so stored runnables can't fire on a later
        // request.
        SuccessCallback = null;
        FailCallback = null;
        finish();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        // Reaching this method is treated as a refusal: the fail runnable runs, both runnables are
        // cleared and the screen closes.
        if (FailCallback != null)
            FailCallback.run();
        SuccessCallback = null;
        FailCallback = null;
        finish();
        return super.shouldShowRequestPermissionRationale(permission);
    }

}
