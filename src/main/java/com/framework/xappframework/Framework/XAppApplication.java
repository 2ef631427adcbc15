/*
 * Application subclass that only adds a debug log line tagged XApp when created.
 */
package com.framework.xappframework.Framework;

import android.app.Application;
import android.util.Log;

public class XAppApplication extends Application {
    public XAppApplication() {
    }

    public void onCreate() {
        super.onCreate();
        Log.d("XApp", "XAppApplication_onCreate");
    }
}
