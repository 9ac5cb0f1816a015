/*
 * Builds the timestamp and signature fields from the game and role ids, hashing them with MD5Util.
 */
package com.netease.leihuo.widget.sdk.util;

import com.alibaba.fastjson.JSONObject;

/**
 * The auth fields that are merged last into every request body.
 */
public class AuthUtil {

    /**
     * Empty when gameId is null or empty, so nothing is sent before setUp. Otherwise the current
     * time in seconds and MD5(gameId + roleId + timestamp), a null roleId counting as "".
     */
    public static JSONObject getAuthConfig(String gameId, String roleId) {
        JSONObject auth = new JSONObject();
        if (gameId == null || gameId.isEmpty()) {
            return auth;
        }
        // The time is read once, so the timestamp that is sent is the same one that is signed; for
        // example, gameId g1, a null roleId and 1700000000 sign the string g11700000000.
        long timestamp = System.currentTimeMillis() / 1000;
        auth.put("timestamp", timestamp);
        auth.put("sign", MD5Util.md5(gameId + (roleId == null ? "" : roleId) + timestamp));
        return auth;
    }
}
