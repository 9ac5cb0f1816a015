/*
 * String constants for the three widget states: normal, exception and empty data.
 */
package com.netease.leihuo.widget.sdk.config;

public class WidgetType {
    /*** 正常widget状态 */
    public static final String NORMAL = "normal";
    /*** widget异常状态 */
    public static final String EXCEPTION = "exception";
    /*** widget空数据状态  */
    public static final String EMPTY = "empty";
}
