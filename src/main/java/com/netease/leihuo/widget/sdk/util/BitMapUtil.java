/*
 * Loads one bitmap per instance, either from a PNG cached on disk in the app cache directory or by
 * downloading it on an AsyncTask. downloadFromUrl returns 1 when the cached file was decoded at
 * once and 0 when a download was started. In both cases the caller waits until isFinish is true
 * and then reads getBitMap. The flag and the bitmap are volatile, so a polling thread sees the
 * values the background task writes.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitMapUtil {
    private volatile boolean mIsFinish;
    private volatile Bitmap bitmap;
    private static final String UX_WIDGET_CACHE_IMAGE_PREFIX = "uxWidgetCacheImage_";

    public BitMapUtil() {
        mIsFinish = false;
        bitmap = null;
    }

    /**
     * Decodes the bytes, re-encodes them as lossless PNG and decodes that again; bad Base64, or
     * bytes that are no image, end in a caught exception and a null result.
     */
    public static Bitmap decodeBase64ToBitmap(String content) {
        try {
            byte[] bytes = Base64.decode(content, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            decodedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int downloadFromUrl(Context context, final String url) {
        // Reset first so a reused instance does not report the previous load as done.
        mIsFinish = false;
        final File file = getOutputMediaFile(context, url);
        if (file != null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null for an unreadable file, yet the method still returns 1, so
            // callers must check getBitMap for null.
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            Log.i("[widget_sdk]", "读取本地缓存图片成功:" + file.getPath());
            mIsFinish = true;
            return 1;
        }
        new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream input = connection.getInputStream()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeStream(input, null, options);
                    }
                    Log.i("[widget_sdk]", "下载图片成功:" + url);

                    // Without a cache directory the bitmap is kept in memory only and not saved.
                    // Data that is no image is not saved either, so the next call downloads again.
                    if (file == null || bitmap == null) {
                        mIsFinish = true;
                        return 0;
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    }
                    Log.i("[widget_sdk]", "保存缓存图片成功:" + file.getPath());
                } catch (Exception e) {
                    // Any network or file error still ends with the flag set, leaving whatever
                    // bitmap was decoded, possibly null.
                    e.printStackTrace();
                }
                mIsFinish = true;
                return 0;
            }
        }.execute("");
        return 0;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public Bitmap getBitMap() {
        return bitmap;
    }

    /**
     * The file name is the prefix plus the MD5 hex of the URL, so each URL maps to one fixed file;
     * null means the cache directory could not be created.
     */
    private static File getOutputMediaFile(Context context, String url) {
        String filename = UX_WIDGET_CACHE_IMAGE_PREFIX + MD5Util.md5(url);
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return new File(dir.getPath() + File.separator + filename);
    }
}
