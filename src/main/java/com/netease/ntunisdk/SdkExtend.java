/*
 * Acts as a no-payment second channel called "extend" that logs in with fixed placeholder
 * credentials and forwards each JSON extension call to the ExtendFuncManager singleton. init hands
 * this instance or its context to ExtendFuncManager, HotspotInfo and NetworkCardInfo, then reports
 * success with finishInit(0). The lifecycle callbacks for create, resume, restart and activity
 * result pass on to ModulesManager, ExtendStartupRecord and ExtendFuncManager. Both extendFunc
 * overloads parse the meta JSON and drop any call that names another channel.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;
import com.netease.ntunisdk.lhwidget.ExtendCode;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展功能渠道，将扩展调用分发给 ExtendFuncManager 处理。
 */
public class SdkExtend extends SdkBase {

    private static final String TAG = "SdkExtend";
    /**
     * Compared case-insensitively with the "channel" field of each extension call, so "Extend"
     * also matches.
     */
    private static final String CHANNEL = "extend";

    /**
     * Returned by both getSDKVersion and getUniSDKVersion, so the two always report the same
     * value.
     */
    private static final String SDK_VERSION = "1.2.5";

    public SdkExtend(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        //免支付渠道
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Only share channel 308 is claimed by this channel; every other share channel gets an
        // empty string.
        if (shareInfo.getShareChannel() == 308)
        {
            return getChannel();
        } else {
            return "";
        }
    }

    @Override
    public void init(OnFinishInitListener initListener) {
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");

        // All three singletons receive this instance or myCtx before finishInit(0) tells the
        // caller that init is done.
        ExtendFuncManager.getInstance().init(this);
        HotspotInfo.getInstance().registerReceiver(myCtx);
        NetworkCardInfo.getInstance().setSdkExtend(this);
        initListener.finishInit(0);
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void share(ShareInfo share) {

    }

    @Override
    public void login() {
        // Login does no remote work: it stores fixed UIN and SESSION values and reports
        // loginDone(0) at once.
        setPropStr("UIN", "SdkExtendUid");
        setPropStr("SESSION", "SdkExtendSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public String getLoginSession() {
        // Before login the session reads as "not_login" while getLoginUid returns an empty string,
        // so callers must tell the two apart by method.
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void openManager() {

    }

    /**
     * 游戏切回前台
     */
    @Override
    public void sdkOnResume() {
        // The startup record is rewritten before ExtendFuncManager sees the resume.
        ExtendStartupRecord.rewrite();
        ExtendFuncManager.getInstance().onResume(this, myCtx);
    }

    /**
     * 游戏重新启动时记录
     */
    @Override
    public void sdkOnRestart() {
        ExtendStartupRecord.onRestart();
    }

    /**
     * 扩展功能接口，按 methodId 分发给 ExtendFuncManager
     *
     * @param meta json object param from sdk
     */
    @Override
    public void extendFunc(String meta) {
        UniSdkUtils.i(TAG, "extendFunc: " + meta);
        String channel = "";
        try {
            JSONObject jo = new JSONObject(meta);
            String methodId = jo.optString("methodId");
            channel = jo.optString("channel");
            // An empty channel is accepted; a call that names a different channel returns silently
            // with no reply.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            ExtendFuncManager.getInstance().extendFunc(methodId, jo, this, myCtx);
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // If new JSONObject(meta) itself fails, channel is still "" and no reply is sent; the
            // UNKNOWN_ERROR reply only goes out when meta parsed but a later step threw, and then
            // re-parsing meta succeeds.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jo = new JSONObject(meta);
                    jo.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    jo.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(jo.toString());
                } catch (JSONException ex) {
                    UniSdkUtils.d(TAG, "Exception: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * 带附加参数的扩展功能接口
     *
     * @param meta
     * @param objs
     */
    @Override
    public void extendFunc(String meta, Object... objs) {
        UniSdkUtils.i(TAG, "extendFunc: " + meta + ", " + Arrays.toString(objs));
        String channel = "";
        try {
            JSONObject jo = new JSONObject(meta);
            String methodId = jo.optString("methodId");
            channel = jo.optString("channel");
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            // Same flow as the single-argument overload, but the extra objects are passed to
            // ExtendFuncManager unchanged.
            ExtendFuncManager.getInstance().extendFunc(methodId, jo, this, myCtx, objs);
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject jo = new JSONObject(meta);
                    jo.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    jo.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(jo.toString());
                } catch (JSONException ex) {
                    UniSdkUtils.d(TAG, "Exception: " + ex.getMessage());
                }
            }
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
    }

    @Override
    public void sdkOnCreate(Bundle bundle) {
        // ModulesManager is given the context before its onCreate runs, and module debug logging
        // is switched on after both calls.
        ModulesManager.getInst().init(myCtx);
        ModulesManager.getInst().onCreate(bundle);
        LogModule.isDebug = true;
    }

}
