/*
 * Flattens a throwable into one string: its toString, then a " -> file@method@line" entry for each
 * stack frame, each ending in a newline.
 */
package com.netease.leihuo.widget.sdk.util;

public class LogUtil {

    public static String errorMsg(Throwable e) {
        StringBuffer sb = new StringBuffer();
        sb.append(e.toString());
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        // Only the throwable's own frames are included; its causes are not.
        for (StackTraceElement element : stackTraceElements) {
            sb.append(" -> ");
            sb.append(element.getFileName());
            sb.append("@");
            sb.append(element.getMethodName());
            sb.append("@");
            sb.append(element.getLineNumber());
            sb.append("\n");
        }
        return sb.toString();
    }
}
