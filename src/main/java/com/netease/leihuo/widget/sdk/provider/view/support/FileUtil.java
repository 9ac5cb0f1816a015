/*
 * Blocking helpers for the image cache: whole-file UTF-8 reads and writes, and saving bitmaps as
 * PNG. Each method opens and closes its own stream, and the writes replace whatever the file held
 * before.
 */
package com.netease.leihuo.widget.sdk.provider.view.support;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text and PNG files of the image cache.
 */
public class FileUtil {

    public static String readStr(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until the end of the file, so a file of any size comes back
            // whole.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void writeStr(File file, String str) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(str.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns false when the bitmap can't be written.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; if compress itself returns
            // false, that result is passed on.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Failures to open or write, such as a missing directory, become false instead of an
            // exception.
            return false;
        }
    }
}
