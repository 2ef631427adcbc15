/*
 * Shows a native alert dialog on the current web view's context and reports back through a
 * JsCallback when its single button is pressed.
 */
package com.framework.xappframework.AppPlus;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.framework.xappframework.Framework.JsCallback;
import com.framework.xappframework.R;

public class NativeUIPlus extends XAppPlus {
    public void Alert(String message, String title, String buttonName, final JsCallback callback) {

        // A null or empty title becomes an empty title rather than null.
        String newTitle = "";
        if (!(title == null || "".equals(title))) {
            newTitle = title;
        }
        // The button label falls back to the localized OK string when none is given.
        String newButtonName = getContext().getString(R.string.dialogt_ok);
        if (!(buttonName == null || "".equals(buttonName))) {
            newButtonName = buttonName;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(newTitle).setMessage(message).setPositiveButton(newButtonName,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is optional; with null, the button only closes the dialog.
                        if (callback != null) {
                            callback.Result();
                        }
                    }
                });
        // Back presses and outside taps cannot dismiss it, so the button is the only way to close
        // it.
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
