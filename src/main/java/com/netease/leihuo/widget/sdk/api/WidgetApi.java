package com.netease.leihuo.widget.sdk.api;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.callback.BaseOnWidgetClickCallback;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.util.MediaPlayerUtil;
import com.netease.leihuo.widget.sdk.util.WidgetApiUtil;

/**
 * 接入SDK的应用
 */
public class WidgetApi {

    /**
     * 公共参数设置
     *
     * @param domain  域名
     * @param env     环境
     * @param gameId  游戏id
     * @param server  服务器
     * @param roleId  角色id
     * @param extra   其他信息
     * @param sdkVersion  sdk的版本
     */
    public static void setConfig(Context context,
                                 String domain,
                                 String env,
                                 String gameId,
                                 String server,
                                 String roleId,
                                 String extra,
                                 String sdkVersion) {
        WidgetApiUtil.setConfig(context, domain, env, gameId, server, roleId, extra, sdkVersion);
    }

    /**
     * 公共参数设置
     *
     * @param config  配置信息
     */
    public static void setConfig(Context context,
                                 String config) {
        WidgetApiUtil.setConfig(context, config);
    }

    public static JSONObject getConfig(Context context) {
        // Callers in this class treat a null config and an empty one the same way.
        return WidgetApiUtil.getConfig(context);
    }

    public static String getRoleId(Context context){
        // Returns "" when there is no config or it is empty. Returns null when the config exists
        // but has no roleId key.
        JSONObject config = getConfig(context);
        if(config!=null && !config.isEmpty()){
            return config.getString("roleId");
        }
        return "";
    }

    public static String getServer(Context context){
        // Same rule as getRoleId: "" when there is no config, null when the server key is absent.
        JSONObject config = getConfig(context);
        if(config!=null && !config.isEmpty()){
            return config.getString("server");
        }
        return "";
    }

    /**
     * 设置使用onWidgetClickCallback
     *
     * @param callbackClass 点击回调类
     */
    public static void setOnWidgetClickCallback(Context context, Class<? extends BaseOnWidgetClickCallback> callbackClass) {
        // A null class throws here. The binary name is stored, so Class.forName also loads a
        // static nested class; the class must be public and have a public no-arg constructor.
        WidgetApiUtil.setOnWidgetClickCallback(context, callbackClass.getName());
    }

    /**
     * 获取内置游戏
     *
     * @param size 尺寸
     */
    public static JSONArray getAppList(Context context, String size) {
        return WidgetApiUtil.getAppList(context, size);
    }

    /**
     * 将config配置信息融入到widget内
     *
     * @param appWidgetId 指定的插件id
     * @param appWidgetConfig  配置信息
     */
    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject appWidgetConfig){
        // appWidgetId is a primitive int here, so this entry point cannot pass a null id.
        WidgetApiUtil.setAppWidgetConfig(context, appWidgetId, appWidgetConfig);
    }

    /**
     * 获取当前插件信息
     */
    public static JSONObject getWidgetInfo(Context context){
        return WidgetApiUtil.getWidgetInfo(context);
    }

    /**
     * 更新插件，对单个插件进行更新
     *
     * @param appWidgetId 指定插件id
     */
    public static void updateWidget(Context context, int appWidgetId){
        // The updateWidget overloads differ only in the second argument: an int selects one widget
        // id, a String selects by appId, and a Provider class selects by provider.
        WidgetApiUtil.updateWidgetByWidgetId(context, appWidgetId);
    }

    /**
     * 根据应用id，更新对应的插件
     *
     * @param appId 应用id
     */
    public static void updateWidget(Context context, String appId){
        WidgetApiUtil.updateWidgetByAppId(context, appId);
    }

    /**
     * 根据插件类，更新对应尺寸的插件
     *
     * @param providerClass 插件类
     */
    public static void updateWidget(Context context, Class<? extends Provider> providerClass){
        // The class must extend Provider. The bound is enforced at compile time, so any other
        // class is rejected before this call.
        WidgetApiUtil.updateWidgetByProviderClass(context, providerClass);
    }

    /**
     * 更新插件，对所有插件进行更新
     */
    public static void updateAllWidget(Context context){
        WidgetApiUtil.updateAll(context);
    }

    /**
     * 把桌面插件添加到桌面
     *
     * @param providerClass 插件类
     */
    public static boolean addWidget2Desktop(Context context, Class<? extends Provider> providerClass) {
        // Returns whatever WidgetApiUtil reports; this layer adds no checks of its own.
        return WidgetApiUtil.addWidget2Desktop(context, providerClass);
    }

    /**
     * 把桌面插件添加到桌面
     *
     * @param appId 应用id
     * @param size  尺寸
     */
    public static boolean addWidget2Desktop(Context context, String appId, String size) {
        return WidgetApiUtil.addWidget2Desktop(context, appId, size);
    }


    /**
     * ban掉指定的插件类
     */
    public static void banWidget(Context context, Class<? extends Provider> providerClass){
        WidgetApiUtil.banWidget(context, providerClass);
    }

    /**
     * allow指定的插件类
     */
    public static void allowWidget(Context context, Class<? extends Provider> providerClass){
        WidgetApiUtil.allowWidget(context, providerClass);
    }

    /**
     * 判断是否支持插件接口
     */
    public static boolean isSupportWidget(Context context){
        // VERSION_CODES.S is API 31. The result depends only on the OS level; context is not
        // consulted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * 播放音乐
     *
     * @param resid 音乐资源id
     */
    public static void playMedia(Context context, int resid){
        MediaPlayerUtil.play(context, resid);
    }

    /**
     * 播放音乐
     *
     * @param url mp3链接
     */
    public static void playMedia(Context context, String url){
        MediaPlayerUtil.play(context, url);
    }

    /**
     * 停止播放音乐
     */
    public static void stopMedia(Context context){
        MediaPlayerUtil.stop(context);
    }

    /**
     * 是否已添加桌面插件
     *
     * @param server 服务器
     * @param roleId 角色id
     */
    public static boolean isWidgetAdded(Context context, String server, String roleId){
        return WidgetApiUtil.isWidgetAdded(context, server, roleId);
    }

    /**
     * 是否已添加桌面插件
     *
     * @param server 服务器
     * @param roleId 角色id
     * @param appId 应用id
     */
    public static boolean isWidgetAddedWithAppId(Context context, String server, String roleId, String appId){
        return WidgetApiUtil.isWidgetAddedWithAppId(context, server, roleId, appId);
    }

    /**
     * 设置域名和游戏id
     *
     * @param domain 域名
     * @param gameId 游戏id
     */
    public static void setUp(Context context, String domain, String gameId) {
        WidgetApiUtil.setUp(context, domain, gameId);
    }

    /**
     * 设置登录的参数
     *
     * @param server  服务器
     * @param roleId  角色id
     * @param extra   其他信息
     */
    public static void setLogin(Context context, String server, String roleId, String extra) {
        WidgetApiUtil.setLogin(context, server, roleId, extra);
    }

    /**
     * 设置环境参数
     *
     * @param env 环境
     */
    public static void setEnv(Context context, String env) {
        WidgetApiUtil.setEnv(context, env);
    }

    /**
     * 刷新桌面插件
     */
    public static void refresh(Context context){
        WidgetApiUtil.refresh(context);
    }
}
