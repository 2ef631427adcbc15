package com.framework.xappframework.Command;

import android.app.ActivityThread;
import android.content.Context;

/**
 * 描 述: 全局 Context
 */
public class ContextHelper {

    /**
     * The running application's context. It answers as soon as the process has its
     * application, before any activity or web view exists.
     */
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
