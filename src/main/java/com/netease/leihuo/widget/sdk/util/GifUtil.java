/*
 * Fetches a GIF into a file in the app cache directory, named from the MD5 of its URL, and reuses
 * that file on later calls. downloadFromUrl returns 1 when the file already exists and 0 after
 * starting a background download. The caller then polls isFinish and reads getGifFile. Unlike
 * BitMapUtil, the bytes are copied unchanged and never decoded.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GifUtil {

    private volatile boolean mIsFinish;
    private File file;
    private static final String UX_WIDGET_CACHE_GIF_PREFIX = "uxWidgetCacheGif_";

    public GifUtil() {
        mIsFinish = false;
        file = null;
    }

    public int downloadFromUrl(Context context, final String gifUrl) {
        mIsFinish = false;
        // The file is assigned before the download starts, so getGifFile returns its path even
        // while the download runs or after it fails; check isFinish and that the file exists
        // before reading it.
        file = getOutputMediaFile(context, gifUrl);
        if (file != null && file.exists()) {
            Log.i("[widget_sdk]", "读取本地缓存gif成功:" + file.getPath());
            mIsFinish = true;
            return 1;
        }
        new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                try {
                    URL url = new URL(gifUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Any status other than 200 writes nothing and just ends with the flag set.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        if (file == null){
                            mIsFinish = true;
                            return 0;
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        try (InputStream is = connection.getInputStream();
                             FileOutputStream fos = new FileOutputStream(file)) {
                            // Copies the stream in 4 KB chunks straight to disk, so the GIF is
                            // never held in memory whole.
                            byte[] buffer = new byte[4096];
                            int len = -1;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        }
                    }
                    connection.disconnect();
                    Log.i("[widget_sdk]", "保存缓存gif成功:" + file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    // An interrupted download leaves no partial file to be taken as cached.
                    if (file != null) {
                        file.delete();
                    }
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

    public File getGifFile() {
        return file;
    }

    /**
     * Returns null when the cache directory is missing and cannot be created, which turns off
     * saving.
     */
    private static File getOutputMediaFile(Context context, String url) {
        String filename = UX_WIDGET_CACHE_GIF_PREFIX + MD5Util.md5(url);
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return new File(dir.getPath() + File.separator + filename);
    }
}
