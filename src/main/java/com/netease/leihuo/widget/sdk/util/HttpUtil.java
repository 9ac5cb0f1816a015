/*
 * Sends JSON POST requests with HttpURLConnection and downloads URLs to files. sendPost does the
 * blocking work and returns the parsed JSON reply, or null on any failure. sendPostAsyncBlock runs
 * it on an AsyncTask and waits a bounded time for the result, while sendPostAsync runs it and
 * drops the result. download2File streams a response body straight into a file.
 */
package com.netease.leihuo.widget.sdk.util;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {

    public static JSONObject sendPost(String urlStr, String body, Map<String, String> headers) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 60 seconds, which surfaces as an exception and
            // a null result.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json");
            // request headers must be set before connecting
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // setRequestProperty replaces an existing value, so a Content-Type entry in
                    // headers overrides the JSON default.
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.connect();
            OutputStream out = connection.getOutputStream();
            // getBytes() encodes the body with the platform default charset.
            out.write(body.getBytes());

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();

                if (in != null) {
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        result.write(buffer, 0, len);
                    }
                    out.flush();
                    in.close();
                    // The whole reply is buffered and then parsed as one JSON object; text that is
                    // not valid JSON ends in the catch and a null result.
                    return JSONObject.parseObject(result.toString());
                } else {
                    Log.e("[widget_sdk]", "inputStream is null");
                    return null;
                }

            } else {
                // Non-200 replies are only logged, with their code and error body, and the method
                // falls through to return null.
                Log.e("[widget_sdk]", urlStr + " : response code is " + connection.getResponseCode());
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = errorStream.read(buffer)) != -1) {
                        result.write(buffer, 0, len);
                    }
                    out.flush();
                    errorStream.close();
                    Log.e("[widget_sdk]", urlStr + " : response content is \n" + result.toString());
                }
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "http error:\n" + e.getMessage());
            return null;
        }
        return null;
    }


    public static JSONObject sendPostAsyncBlock(String url, String body, Map<String, String> headers) {
        // A one-element array lets the background task hand its result to this waiting thread.
        final JSONObject[] resArr = {null};
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                JSONObject res = sendPost(url, body, headers);
                resArr[0] = res;
                return res;
            }
        }.execute("");
        // A failed request leaves the slot null just like a slow one, so failures also wait out
        // the full limit.
        int count = 0;
        // Polls in sleeps of 3 ms while count grows by 3, so it waits about 1000 sleeps, roughly
        // 3000 ms, before returning null; a reply arriving later is lost.
        while (resArr[0] == null && count < 3000) {
            try {
                Thread.sleep(3);
                count += 3;
            } catch (InterruptedException e) {
                return null;
            }
        }
        return resArr[0];
    }

    public static void sendPostAsync(String url, String body, Map<String, String> headers) {
        new AsyncTask<String, String, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                // Fire-and-forget: the reply or null is discarded, so callers learn nothing of the
                // outcome.
                return sendPost(url, body, headers);
            }
        }.execute("");
    }

    /**
     * Overwrites the file. Returns false on a non-200 status, and I/O errors are thrown to the
     * caller after both streams are closed.
     */
    public static boolean download2File(File file, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // On a non-200 status the file is never opened, so its previous contents stay.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return false;
        }
        try (InputStream is = connection.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        }
        return true;
    }

}
