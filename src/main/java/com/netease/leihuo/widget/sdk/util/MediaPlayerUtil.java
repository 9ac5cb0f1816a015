/*
 * Plays one sound at a time through a single static MediaPlayer. The sound comes either from a raw
 * resource id or from a string that holds an http URL or Base64 audio. getLocalFilePath first
 * resolves the string to a file in the app cache directory, which is decoded or downloaded once
 * and reused on later calls with the same string. Each play call releases the previous player, the
 * completion listener releases it and clears the field when playback ends, and stop releases it
 * early.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MediaPlayerUtil {
    private static MediaPlayer mediaPlayer ;
    private static final String UX_WIDGET_CACHE_MEDIA_PREFIX = "uxWidgetCacheMedia_";

    /**
     * MediaPlayer.create returns null if the resource cannot be prepared, which leaves the field
     * null and nothing playing.
     */
    public static void play(Context context, int resId) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(context, resId);
        if (mediaPlayer == null) return;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MediaPlayerUtil.mediaPlayer.release();
                MediaPlayerUtil.mediaPlayer = null;
            }
        });
        mediaPlayer.start();
    }

    /** 直接播放，遇到网络音频需要缓存到本地时，会阻塞
     * @param context ctx
     * @param mediaUrl 音频url
     */
    public static void play(Context context, String mediaUrl) {
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            Log.e("[widget_sdk]", "音频为空");
            return;
        }
        // Cleared before the lookup so that a failed lookup leaves no stale player behind.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        String uri = getLocalFilePath(context, mediaUrl);
        if (uri == null) return;
        mediaPlayer = MediaPlayer.create(context, Uri.parse(uri));
        if (mediaPlayer == null) return;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MediaPlayerUtil.mediaPlayer.release();
                MediaPlayerUtil.mediaPlayer = null;
            }
        });
        mediaPlayer.start();
    }

    private static String getLocalFilePath(Context context, String url) {
        File cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            boolean mkres = cacheDir.mkdirs();
            if (!mkres) {
                return null;
            }
        }
        // Base64 data is decoded first. The file name is the prefix, then the MD5 of the whole
        // encoded string, then a fixed .mp3 extension, so the same data always maps to one file
        // that is written only once.
        if (!url.startsWith("http")) { // 非网络地址，就视作base64编码的音频文件
                byte[] decode = Base64.decode(url, Base64.DEFAULT);
                String targetFileName = UX_WIDGET_CACHE_MEDIA_PREFIX + md5(url) + ".mp3";
                String targetFilePath = (cacheDir.getPath() + File.separator + targetFileName);
                File cacheFile = new File(targetFilePath);
                if (cacheFile.exists()) {
                    Log.i("[widget_sdk]", "读取本地缓存音频成功:" + cacheFile.getPath());
                    return targetFilePath;
                }
                try (FileOutputStream fos = new FileOutputStream(targetFilePath)) {
                    fos.write(decode);
                    Log.i("[widget_sdk]", "保存缓存音频成功:" + cacheFile.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            return targetFilePath;
        }
        // 后缀只取路径最后一段里的，没有时为空
        String suffix = url.substring(Math.max(url.lastIndexOf("."), 0));
        if (suffix.contains("/")) suffix = "";
        String targetFileName = UX_WIDGET_CACHE_MEDIA_PREFIX + md5(url) + suffix;
        String targetFilePath = (cacheDir.getPath() + File.separator + targetFileName);
        File cacheFile = new File(targetFilePath);
        if (cacheFile.exists()) {
            Log.i("[widget_sdk]", "读取本地缓存音频成功:" + cacheFile.getPath());
            return targetFilePath;
        }

        // A one-element array lets the background task signal this thread. It is set to an empty
        // string after success and failure alike, and the final existence check tells them apart
        // because a failed download deletes the file.
        String[] saveStatusStore = {null};
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    URL urlIn = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlIn.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream is = connection.getInputStream();
                         FileOutputStream fos = new FileOutputStream(targetFilePath)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                    }
                    Log.i("[widget_sdk]", "保存缓存音频成功:" + cacheFile.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // 下载失败，不留残缺的缓存
                    cacheFile.delete();
                }
                saveStatusStore[0] = "";
                return "";
            }

        }.execute("");

        // 阻塞等待下载结束，最多约3秒
        int count = 0;
        // Sleeps in 3 ms steps until the task signals or about 3000 ms have passed, which is
        // roughly 1000 rounds. A timeout or an interrupt returns null and leaves the download
        // running.
        int maxTimeOut = 3000;
        int sleepTime = 3;
        while (saveStatusStore[0] == null && count < maxTimeOut) {
            try {
                Thread.sleep(sleepTime);
                count += sleepTime;
            } catch (InterruptedException e) {
                return null;
            }
        }
        return saveStatusStore[0] != null && cacheFile.exists() ? targetFilePath : null;
    }

    /**
     * Gives the hex MD5 of the string's bytes in the platform default charset. The result is
     * left-padded with zeros to 32 characters because BigInteger drops leading zero digits; for
     * example, a digest whose first byte is 0x0f yields 31 hex digits and gets one zero prepended.
     */
    public static String md5(String value) {
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(value.getBytes());
            BigInteger bigInteger = new BigInteger(1, bytes);
            md5 = bigInteger.toString(16);
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return md5;
    }

    /**
     * Stops and releases the current player, if any, so the next play call finds nothing to
     * release.
     */
    public static void stop(Context context) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
