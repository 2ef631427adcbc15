package com.framework.xappframework.Command;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 描 述: 文件
 */
public class FileUtils {

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String getFileString(String path) {
        try {
            FileInputStream in = new FileInputStream(path);
            String text = IOHelper.inputStream2String(in, "UTF-8");
            in.close();
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void delFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Writes a JPEG copy of the picture at srcPath to destPath and returns that file.
     */
    public static File compressFile(String srcPath, String destPath) {
        File destFile = new File(destPath);
        try {
            Bitmap bitmap = PictureUtil.GetBitmap(srcPath);
            FileOutputStream out = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return destFile;
    }
}
