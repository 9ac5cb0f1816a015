/*
 * Result codes for extension replies, each pairing a number with a short message that formatResult
 * writes into a reply.
 */
package com.netease.ntunisdk.lhwidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展接口返回码
 */
public enum ExtendCode {
    SUCCESS(0, "success"),
    NO_EXIST_METHOD(10001, "method not exist"),
    PARAM_ERROR(10002, "param error"),
    UNKNOWN_ERROR(10003, "unknown error");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * 写入 respCode 与 respMsg
     *
     * @param jo
     * @param code
     */
    public static void formatResult(JSONObject jo, ExtendCode code) {
        // Overwrites any respCode and respMsg already in jo. A JSONException is printed and
        // swallowed, so callers never see it.
        try {
            jo.put("respCode", code.getCode());
            jo.put("respMsg", code.getDescribe());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
