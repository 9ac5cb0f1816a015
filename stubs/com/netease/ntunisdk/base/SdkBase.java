// Stand-in for the channel host's base class (the host is not rebuilt here): only the members
// that the plug-ins and an example host call.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public abstract class SdkBase {

    public interface OnExtendFuncListener {
        void extendFuncCall(String json);
    }

    public interface OnLoginDoneListener {
        void loginDone(int code);
    }

    protected Context myCtx;
    private final HashMap<String, String> props = new HashMap<>();
    private OnExtendFuncListener extendFuncListener;
    private OnLoginDoneListener loginListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setExtendFuncListener(OnExtendFuncListener l) {
        extendFuncListener = l;
    }

    public void setLoginListener(OnLoginDoneListener l) {
        loginListener = l;
    }

    // nothing here reads features back
    public void setFeature(String name, boolean value) {
    }

    public void setPropInt(String name, int value) {
        props.put(name, String.valueOf(value));
    }

    public void setPropStr(String name, String value) {
        props.put(name, value);
    }

    public String getPropStr(String name) {
        return props.get(name);
    }

    public boolean hasLogin() {
        return "1".equals(getPropStr("LOGIN_STAT"));
    }

    // handed on to the listener the host set, if any
    public void loginDone(int code) {
        if (null != loginListener) {
            loginListener.loginDone(code);
        }
    }

    public void extendFuncCall(String json) {
        if (null != extendFuncListener) {
            extendFuncListener.extendFuncCall(json);
        }
    }

    public abstract void init(OnFinishInitListener initListener);

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void login();

    public abstract void logout();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public void extendFunc(String meta) {
    }

    public void extendFunc(String meta, Object... objs) {
    }

    // "" is no special share channel
    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public void share(ShareInfo share) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnCreate(Bundle bundle) {
    }
}
