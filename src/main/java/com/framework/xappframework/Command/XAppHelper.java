/*
 * Reports whether external storage is currently mounted for both reading and writing.
 */
package com.framework.xappframework.Command;

import android.os.Environment;

/**
 * 描 述: 通用
 */
public class XAppHelper {

    /**
     * 检查SD卡是否存在
     */
    public static boolean checkSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
