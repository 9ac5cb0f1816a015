/*
 * Reads a text file from the app's assets and parses it as one JSON object, returning null when
 * the asset cannot be opened or its text is not valid JSON.
 */
package com.netease.leihuo.widget.sdk.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetHolder {
    public static JSONObject getLayoutJSON(Context context, String path) {
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            InputStream is = context.getAssets().open(path);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            while ((line = br.readLine()) != null) {
                // Lines are rejoined with "\n", so line breaks inside the asset survive.
                sb.append(line);
                sb.append("\n");
            }
            is.close();
            return JSONObject.parseObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
