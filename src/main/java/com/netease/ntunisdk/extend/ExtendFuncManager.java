/*
 * Singleton that answers extension calls named by a method id string, compared without regard to
 * case. Each branch writes respCode and respMsg into the request object jo, adds a result, and
 * sends jo back as a string through SdkExtend.extendFuncCall. Unknown ids get an error code and no
 * result. The hotspot branch reports the last access point state HotspotInfo recorded, and the
 * startup branch reports the counters in ExtendStartupRecord. The network card branch replies
 * through the SdkExtend stored in NetworkCardInfo, not the one passed here, so that one must be
 * set first.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.ExtendStartupRecord;
import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.lhwidget.ExtendCode;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展功能分发：按 methodId 调用 extend 包内的功能
 */
public class ExtendFuncManager {
    private static final String TAG = "ExtendFuncManager";
    private static final ExtendFuncManager sInstance = new ExtendFuncManager();

    /**
     * These ids are compared ignoring case, as in the plug-ins.
     */
    private static final String METHOD_GET_HOTSPOT_INFO = "getHotspotInfo";
    private static final String METHOD_GET_NETWORK_CARD_INFO = "getNetworkCardInfo";
    private static final String METHOD_GET_STARTUP_RECORD = "getStartupRecord";

    public static ExtendFuncManager getInstance() {
        return sInstance;
    }

    /**
     * Only logs; the sdkExtend argument is not kept.
     */
    public void init(SdkExtend sdkExtend) {
        UniSdkUtils.d(TAG, "init");
    }

    // Nothing waits on resume or activity results yet; both only log.
    public void onResume(SdkExtend sdkExtend, Context ctx) {
        UniSdkUtils.d(TAG, "onResume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkExtend sdkExtend, Context ctx) {
        UniSdkUtils.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
    }

    public void extendFunc(String methodId, JSONObject jo, SdkExtend sdkExtend, Context ctx) throws JSONException {
        // The short form forwards with no extra objects; objs are only ever logged.
        extendFunc(methodId, jo, sdkExtend, ctx, new Object[0]);
    }

    /**
     * A JSONException goes back to SdkExtend, which sends its error reply.
     */
    public void extendFunc(String methodId, JSONObject jo, SdkExtend sdkExtend, Context ctx, Object... objs) throws JSONException {
        UniSdkUtils.i(TAG, "extendFunc: " + methodId + ", " + Arrays.toString(objs));
        // A null methodId matches no branch, because equalsIgnoreCase(null) is false, so it falls
        // through to NO_EXIST_METHOD.
        if (METHOD_GET_HOTSPOT_INFO.equalsIgnoreCase(methodId)) {
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            // The result is -1 while no hotspot broadcast has arrived yet.
            jo.put("result", HotspotInfo.getInstance().getState());
            sdkExtend.extendFuncCall(jo.toString());
            return;
        }
        if (METHOD_GET_NETWORK_CARD_INFO.equalsIgnoreCase(methodId)) {
            // Answered through the plug-in kept by NetworkCardInfo.
            NetworkCardInfo.getInstance().getNetworkCardInfo(jo);
            return;
        }
        if (METHOD_GET_STARTUP_RECORD.equalsIgnoreCase(methodId)) {
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            // If getRecord throws, the exception leaves before any reply is sent for this call.
            jo.put("result", ExtendStartupRecord.getRecord());
            sdkExtend.extendFuncCall(jo.toString());
            return;
        }
        // Any other id, an empty one included, gets NO_EXIST_METHOD.
        UniSdkUtils.w(TAG, "extendFunc: no method " + methodId);
        ExtendCode.formatResult(jo, ExtendCode.NO_EXIST_METHOD);
        sdkExtend.extendFuncCall(jo.toString());
    }
}
