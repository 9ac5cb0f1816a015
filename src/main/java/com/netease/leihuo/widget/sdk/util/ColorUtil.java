/*
 * Converts a hex color string, with or without "#", to an Android ARGB int.
 */
package com.netease.leihuo.widget.sdk.util;

public class ColorUtil {

    public static int hexStr2Rgb(String color) {
        color = color.replace("#", "");
        if (color.length() == 8) {
            // Moves a trailing alpha to the front: "#11223380" becomes "80112233".
            color = color.substring(6) + color.substring(0, 6);
        }
        if (color.length() == 6) {
            color = "FF" + color;
        }
        color = color.toUpperCase();
        return (int) Long.parseLong(color, 16);
    }

}
