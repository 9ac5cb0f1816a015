/*
 * Returns the MD5 of a string's platform-charset bytes as 32 lowercase hex digits.
 */
package com.netease.leihuo.widget.sdk.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes());
            byte[] md5 = md.digest();
            BigInteger bi = new BigInteger(1, md5);
            String hash = bi.toString(16);
            // BigInteger drops leading zero digits, so they are added back to keep the length at
            // 32.
            while (hash.length() < 32) {
                hash = "0" + hash;
            }
            return hash;
        } catch (NoSuchAlgorithmException nsae) {
            return "";
        }
    }
}
