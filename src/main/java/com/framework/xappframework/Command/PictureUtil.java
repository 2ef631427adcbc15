package com.framework.xappframework.Command;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 描 述: 图片
 */
public class PictureUtil {

    /**
     * The decoded picture, or null when the file cannot be decoded.
     */
    public static Bitmap GetBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
