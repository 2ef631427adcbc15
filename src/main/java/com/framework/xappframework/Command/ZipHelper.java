/*
 * Extracts a zip stream into a folder one entry at a time. Folder entries are created as they are
 * met, and each file's bytes are copied through one shared 4 KB buffer. Closing the ZipInputStream
 * at the end also closes the caller's stream.
 */
package com.framework.xappframework.Command;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 描 述: 解压
 */
public class ZipHelper {

    /**
     * Unpacks every entry of the zip stream under outPath, folders included.
     */
    public static void UnZipFolder(InputStream in, String outPath) throws Exception {
        ZipInputStream zipIn = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[4096];
        while ((entry = zipIn.getNextEntry()) != null) {
            File file = new File(outPath, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parent folders are made first because a file entry can come before its folder entry,
            // or with no folder entry at all.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            int len;
            while ((len = zipIn.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
        }
        zipIn.close();
    }
}
