/*
 * Bridges the game's JSON extension calls to WidgetApi, which manages desktop widgets, as a
 * no-payment second channel with no login of its own. init starts disableWidgets on a background
 * thread and reports finishInit(2) without waiting for it. extendFunc matches methodId
 * case-insensitively against the METHOD_ constants and hands the parsed request to one handler.
 * Each handler checks its required keys, calls WidgetApi with myCtx, writes a result code into the
 * same JSON with ExtendCode.formatResult and replies through onCallback. Because the request
 * object is reused as the reply, every field the caller sent is echoed back with respCode and any
 * result fields added.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.leihuo.widget.sdk.api.WidgetApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.lhwidget.ExtendCode;
import com.netease.ntunisdk.lhwidget.OnVisionWidgetClick;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 雷火游戏桌面插件
 */
public class SdkLHWidget extends SdkBase {
    private static final String CHANNEL = "lhwidget";
    /**
     * Evaluates to "lhwidget_drpf_cache", built from CHANNEL.
     */
    public static final String SP_CACHE = CHANNEL + "_drpf_cache";
    public static final String DRPF_CACHE_KEY = "drpf_cache_key";
    private static final String VERSION = "1.0.0";
    private static final String TAG = "SdkLHWidget";

    public SdkLHWidget(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_NO_PAY", true);//免支付
        setFeature("INNER_MODE_SECOND_CHANNEL", true);//二渠道
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return VERSION;
    }

    @Override
    public void init(final OnFinishInitListener initListener) {
        try {
            // Below API 31 this bans every listed widget class; on Android 12 and above it passes
            // false, which allows them instead. The catch only covers starting the thread, because
            // the file and widget work run later on other threads.
            disableWidgets(null, Build.VERSION.SDK_INT < Build.VERSION_CODES.S);//只禁用android12以下的
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != initListener) {
            UniSdkUtils.d(TAG, "SdkVisionWidget.init: OK");
            // Init is reported as soon as the thread is started, not when the widget classes are
            // processed; jo is null here, so disableWidgets sends no reply.
            initListener.finishInit(2);
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void login() {

    }

    @Override
    public String getLoginSession() {
        // This channel has no login, so both session and uid are null rather than empty strings.
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    /**
     * 按 assets 中 lhwidget_classname 列出的类名禁用或启用桌面卡片
     *
     * @param jo 反馈消息
     * @param isDisabled false:启用，true:禁用
     */
    private void disableWidgets(final JSONObject jo, final boolean isDisabled) {
        // The asset file is read off the main thread, and the widget calls are posted to the UI
        // thread. If the file can't be read or myCtx is not an Activity, the outer catch logs the
        // error and replies UNKNOWN_ERROR.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled on the worker thread and only read by the UI runnable posted after the
                // file is fully read.
                final ArrayList<String> classNames = new ArrayList<>();
                try {
                    AssetManager assetManager = myCtx.getAssets();
                    // The asset holds one class name per line: fully empty lines are skipped and
                    // the rest are trimmed, so a line of only spaces becomes "" and is later
                    // skipped by the isEmpty check in the UI loop.
                    InputStream inputStream = assetManager.open("lhwidget_classname");
                    // try-with-resources closes the reader, and with it the asset stream, even
                    // when a read fails.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"))) {
                        String read;
                        while ((read = reader.readLine()) != null) {
                            if (!TextUtils.isEmpty(read)) classNames.add(read.trim());
                        }
                    }
                    ((Activity)myCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each name has its own try. A class name that fails to load does
                            // not stop the remaining names, and the callback reports
                            // UNKNOWN_ERROR.
                            boolean failed = false;
                            for (String name : classNames) {
                                if (!TextUtils.isEmpty(name)) {
                                    try {
                                        if (isDisabled) {
                                            // The class is looked up by name at run time, so a
                                            // missing or misspelt name raises here and only sets
                                            // failed.
                                            WidgetApi.banWidget(myCtx, (Class) Class.forName(name));
                                        } else {
                                            WidgetApi.allowWidget(myCtx, (Class) Class.forName(name));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        failed = true;
                                    }
                                }
                            }
                            // A null jo, as passed from init, means no one waits for a reply, so
                            // the result is dropped.
                            if (null != jo) {
                                ExtendCode.formatResult(jo, failed ? ExtendCode.UNKNOWN_ERROR : ExtendCode.SUCCESS);
                                onCallback(jo);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != jo) {
                        ExtendCode.formatResult(jo, ExtendCode.UNKNOWN_ERROR);
                        onCallback(jo);
                    }
                }
            }
        }).start();

    }

    /**
     * 扩展接口
     *
     * @param meta
     */
    @Override
    public void extendFunc(String meta) {
        UniSdkUtils.i(TAG, "extendFunc json = " + meta);
        try {
            JSONObject jo = new JSONObject(meta);
            // A request with no channel is handled here; one that names another channel returns
            // with no reply.
            String channel = jo.optString(KEY_CHANNEL);
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            String methodId = jo.optString(KEY_METHOD_ID);
            // A missing methodId is answered with NO_EXIST_METHOD even when no channel was named.
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.w(TAG, "extendFunc: methodId is not exist");
                ExtendCode.formatResult(jo, ExtendCode.NO_EXIST_METHOD);
                extendFuncCall(jo.toString());
                return;
            }
            if (METHOD_SET_UP.equalsIgnoreCase(methodId)) {// 初始化创建
                setUp(jo);
                return;
            }
            if (METHOD_SET_LOGIN.equalsIgnoreCase(methodId)) {// 登录设置
                setLogin(jo);
                return;
            }
            if (METHOD_SET_ENV.equalsIgnoreCase(methodId)) {// 设置环境
                setEnv(jo);
                return;
            }
            if (METHOD_GET_CONFIG.equalsIgnoreCase(methodId)) {
                getConfig(jo);
                return;
            }
            if (METHOD_GET_SERVER.equalsIgnoreCase(methodId)) {
                getServer(jo);
                return;
            }
            if (METHOD_GET_ROLE_ID.equalsIgnoreCase(methodId)) {
                getRoleId(jo);
                return;
            }
            if (METHOD_REFRESH.equalsIgnoreCase(methodId)) {
                refresh(jo);
                return;
            }
            if (METHOD_IS_WIDGET_ADDED.equalsIgnoreCase(methodId)) {
                isWidgetAdded(jo);
                return;
            }
            if (METHOD_IS_ADDED_WITH_APP_ID.equalsIgnoreCase(methodId)) {
                isAddedWithAppId(jo);
                return;
            }
            if (METHOD_ALLOW_WIDGET.equalsIgnoreCase(methodId)) {
                allowWidget(jo);
                return;
            }
            if (METHOD_BAN_WIDGET.equalsIgnoreCase(methodId)) {
                banWidget(jo);
                return;
            }
            if (METHOD_ADD_WIDGET_2_DESKTOP.equalsIgnoreCase(methodId)) {
                addWidget2Desktop(jo);
                return;
            }
            if (METHOD_IS_SUPPORT_WIDGET.equalsIgnoreCase(methodId)) {
                isSupportWidget(jo);
                return;
            }
            // An unmatched methodId gets NO_EXIST_METHOD only when the request named this channel
            // explicitly; without a channel it is ignored silently.
            if (!TextUtils.isEmpty(channel)) {
                ExtendCode.formatResult(jo, ExtendCode.NO_EXIST_METHOD);
                extendFuncCall(jo.toString());
            }
        } catch (Exception e) {
            // Any failure, including unparsable meta, is only logged; the caller gets no reply.
            UniSdkUtils.w(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    private void setUp(JSONObject jo) {
        // Only the presence of the keys is checked, not whether their values are empty.
        if (!jo.has(KEY_DOMAIN) || !jo.has(KEY_GAME_ID)) {
            ExtendCode.formatResult(jo, ExtendCode.PARAM_ERROR);
            onCallback(jo);
            return;
        }
        if (null != myCtx) {
            WidgetApi.setUp(myCtx, jo.optString(KEY_DOMAIN), jo.optString(KEY_GAME_ID));
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo);
            // The widget click handler class is registered after the success reply has been sent.
            WidgetApi.setOnWidgetClickCallback(myCtx, OnVisionWidgetClick.class);
        } else {
            // The null-context failure uses a literal respCode 1 and message rather than an
            // ExtendCode value; every handler below does the same.
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void setLogin(JSONObject jo) {
        if (!jo.has(KEY_ROLE_ID) || !jo.has(KEY_SERVER)) {
            ExtendCode.formatResult(jo, ExtendCode.PARAM_ERROR);
            onCallback(jo);
            return;
        }
        if (null != myCtx) {
            // "extra" is optional; optString gives "" when it is absent.
            WidgetApi.setLogin(myCtx, jo.optString(KEY_SERVER), jo.optString(KEY_ROLE_ID), jo.optString("extra"));
            // All widgets are redrawn right after the new server and role are stored.
            WidgetApi.updateAllWidget(myCtx);
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void setEnv(JSONObject jo) {
        if (!jo.has(KEY_ENV)) {
            ExtendCode.formatResult(jo, ExtendCode.PARAM_ERROR);
            onCallback(jo);
            return;
        }
        if (null != myCtx) {
            WidgetApi.setEnv(myCtx, jo.optString(KEY_ENV));
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void getConfig(JSONObject jo) {
        if (null != myCtx) {
            com.alibaba.fastjson.JSONObject config = WidgetApi.getConfig(myCtx);
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            // The WidgetApi config object is added under "config" after the success code is
            // written.
            onCallback(jo, "config", config);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void getServer(JSONObject jo) {
        if (null != myCtx) {
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            // The reply reuses KEY_SERVER, so the stored server overwrites any "server" field the
            // caller sent.
            onCallback(jo, KEY_SERVER, WidgetApi.getServer(myCtx));
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void getRoleId(JSONObject jo) {
        if (null != myCtx) {
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo, KEY_ROLE_ID, WidgetApi.getRoleId(myCtx));
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void refresh(JSONObject jo) {
        if (null != myCtx) {
            WidgetApi.refresh(myCtx);
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void isWidgetAdded(JSONObject jo) {
        if (!jo.has(KEY_ROLE_ID) || !jo.has(KEY_SERVER)) {
            ExtendCode.formatResult(jo, ExtendCode.PARAM_ERROR);
            onCallback(jo);
            return;
        }
        if (null != myCtx) {
            // The boolean is returned under "result" next to a SUCCESS code, so a false result
            // still counts as a successful call.
            boolean result = WidgetApi.isWidgetAdded(myCtx, jo.optString(KEY_SERVER), jo.optString(KEY_ROLE_ID));
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo, "result", result);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void isAddedWithAppId(JSONObject jo) {
        if (!jo.has(KEY_ROLE_ID) || !jo.has(KEY_SERVER) || !jo.has(KEY_APP_ID)) {
            ExtendCode.formatResult(jo, ExtendCode.PARAM_ERROR);
            onCallback(jo);
            return;
        }
        if (null != myCtx) {
            boolean result = WidgetApi.isWidgetAddedWithAppId(myCtx, jo.optString(KEY_SERVER), jo.optString(KEY_ROLE_ID),
                    jo.optString(KEY_APP_ID));
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo, "result", result);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void allowWidget(JSONObject jo) {
        if (null != myCtx) {
            // Allowing is only done on API 31 and above; older versions get respCode 1 without
            // reading the asset file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                disableWidgets(jo, false);
            } else {
                onCallback(jo, "respCode", 1, "respMsg", "Build.VERSION < Android 12");
            }

        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void banWidget(JSONObject jo) {
        if (null != myCtx) {
            // Banning runs on every API level, unlike allowWidget.
            disableWidgets(jo, true);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void addWidget2Desktop(JSONObject jo) {
        // Both appId and size must be present before WidgetApi is asked to place the widget.
        if (!jo.has(KEY_APP_ID) || !jo.has(KEY_SIZE)) {
            ExtendCode.formatResult(jo, ExtendCode.PARAM_ERROR);
            onCallback(jo);
            return;
        }
        if (null != myCtx) {
            boolean result = WidgetApi.addWidget2Desktop(myCtx, jo.optString(KEY_APP_ID), jo.optString(KEY_SIZE));
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo, "result", result);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    private void isSupportWidget(JSONObject jo) {
        if (null != myCtx) {
            boolean result = WidgetApi.isSupportWidget(myCtx);
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            onCallback(jo, "result", result);
        } else {
            onCallback(jo, "respCode", 1, "respMsg", "myCtx is null");
        }
    }

    /**
     * 将键值对依次写入 jo 后回调给游戏
     *
     * @param jo
     * @param params
     */
    public void onCallback(JSONObject jo, Object... params) {
        // params are read as alternating key and value: ("result", true, "x") puts result=true and
        // drops the trailing "x", and a single param adds nothing. A non-String key throws, is
        // caught and logged, and the pairs already put stay in jo.
        try {
            if (null != params && 1 < params.length) {
                for (int i = 0; i < params.length - 1; i += 2) {
                    jo.put((String) params[i], params[i + 1]);
                }
            }
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
        // The reply is sent even if adding a pair failed, so the caller always hears back once
        // onCallback is reached.
        extendFuncCall(jo.toString());
    }

    //// --------- 桌面插件 ---------////
    private static final String KEY_CHANNEL = "channel";//渠道号，表示该扩展方法要走哪个渠道的逻辑
    private static final String KEY_METHOD_ID = "methodId";//扩展方法id，表示需要调用的方法
    private static final String KEY_ROLE_ID = "roleId";//角色id
    private static final String KEY_GAME_ID = "gameId";//游戏id
    private static final String KEY_SERVER = "server";//服务器
    private static final String KEY_ENV = "env";//环境
    private static final String KEY_DOMAIN = "domain";//域名
    private static final String KEY_APP_ID = "appId";//appId
    private static final String KEY_SIZE = "size";//size

    /**
     * Matched case-insensitively in extendFunc, so "SETUP" also selects setUp.
     */
    private static final String METHOD_SET_UP = "setUp";// 初始化创建
    private static final String METHOD_SET_LOGIN = "setLogin";// roleId&server登录设置
    private static final String METHOD_SET_ENV = "setEnv";// 设置环境
    private static final String METHOD_GET_CONFIG = "getConfig";
    private static final String METHOD_GET_SERVER = "getServer";
    private static final String METHOD_GET_ROLE_ID = "getRoleId";
    private static final String METHOD_REFRESH = "refresh";//刷新卡片
    private static final String METHOD_IS_WIDGET_ADDED = "isWidgetAdded";//判断卡片是否已添加
    private static final String METHOD_IS_ADDED_WITH_APP_ID = "isAddedWithAppId";//按appId判断卡片是否已添加
    private static final String METHOD_ALLOW_WIDGET = "allowWidget";//开启App内卡片显示功能
    private static final String METHOD_BAN_WIDGET = "banWidget";//关闭App内卡片显示功能
    private static final String METHOD_ADD_WIDGET_2_DESKTOP = "addWidget2Desktop";//添加卡片到桌面
    private static final String METHOD_IS_SUPPORT_WIDGET = "isSupportWidget";//判断是否支持手机桌面卡片
}
