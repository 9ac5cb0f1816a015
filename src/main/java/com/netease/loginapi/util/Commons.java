/*
 * Checks that every given string is non-null and non-empty; with no arguments at all it returns
 * true.
 */
package com.netease.loginapi.util;

public class Commons {

    /**
     * True only when every value is non-null and non-empty.
     */
    public static boolean notEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
