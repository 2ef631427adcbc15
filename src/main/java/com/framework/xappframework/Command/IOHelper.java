/*
 * Reads an input stream byte by byte into memory and decodes the bytes with a named charset. It
 * returns null when reading or decoding throws, and an unsupported charset name also yields null.
 */
package com.framework.xappframework.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描 述: IO
 */
public class IOHelper {

    /**
     * 讲输入流转为指定编码的字符串
     */
    public static String inputStream2String(InputStream is, String charset) {
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            baos = new ByteArrayOutputStream();
            int b;
            // Copies one byte per read call until read returns -1 at end of stream. The caller's
            // stream is left open.
            while ((b = is.read()) != -1) {
                baos.write(b);
            }
            /*通过baos获取指定编码的字符串*/
            result = baos.toString(charset);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
