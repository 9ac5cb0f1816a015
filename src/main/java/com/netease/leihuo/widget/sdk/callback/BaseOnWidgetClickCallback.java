/*
 * Routes a widget tap to one action, chosen first by appId and then by the click type string. An
 * empty appId goes to the app-list hook. "request" records click state through ViewUtil and
 * refreshes the widget through WidgetApi. "app" and "otherApp" mark the jump and then open the
 * host app or the url handler. "audio" and "stopAudio" start or stop playback, and any other click
 * value does nothing. jumpUrl defaults to jumpApp, so a subclass can override either hook on its
 * own.
 */
package com.netease.leihuo.widget.sdk.callback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.api.WidgetApi;
import com.netease.leihuo.widget.sdk.util.ViewUtil;

/**
 * 基础点击回调实现
 */
public abstract class BaseOnWidgetClickCallback {

    /**
     * 桌面组件点击回调
     *
     * @param context 上下文
     * @param appWidgetId 小组件ID
     * @param appId 组件实例ID
     * @param click 点击事件类型
     * @param size 尺寸大小
     * @param url 跳转链接
     * @param dataKey 自定义数据key
     * @param audioSrc 音频地址
     */
    public void onClick(Context context, int appWidgetId, String appId, String click, String size, String url, String dataKey, String audioSrc) {
        // appId 空—> 打开应用列表
        if (appId == null || appId.isEmpty()) {
            // A null or empty appId never reaches the click-type checks below. The tap ends in
            // this hook, whose base body is empty.
            jumpAppList(context, appWidgetId, appId, size, url, dataKey);
            return;
        }
        // 请求类点击
        if("request".equals(click)) {
            // 设置点击状态
            ViewUtil.click(context, appWidgetId, appId, size, dataKey);
            // 更新状态
            WidgetApi.updateWidget(context, appWidgetId);
        } else if("app".equals(click) || "otherApp".equals(click)) {
            // 更新点击已读状态数据
            ViewUtil.jump(context, appWidgetId, appId, dataKey, url);
            // 链接跳转or跳到宿主app的入口
            if(url.isEmpty() || url.startsWith("#lhwidget")) {
                // An empty url, or one starting with "#lhwidget", counts as an in-app target and
                // opens the host app with the url passed along. Any other url goes to jumpUrl.
                Log.d("jumpApp", url + "---" + dataKey);
                jumpApp(context, appWidgetId, appId, size, url, dataKey);
            }else{
                Log.d("jumpUrl", url + "---" + dataKey);
                jumpUrl(context, appWidgetId, appId, size, url, dataKey);
            }
        } else if("audio".equals(click)) {
            // 播放音频
            WidgetApi.playMedia(context, audioSrc);
        } else if("stopAudio".equals(click)) {
            // 停止音频
            WidgetApi.stopMedia(context);
        }
    }

    /**
     * 点击跳转到宿主app的启动入口，并携带组件信息
     */
    public void jumpApp(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {
        // If the package has no launch activity, the intent is null and the tap is dropped without
        // any message.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", appId);
            jsonObject.put("size", size);
            jsonObject.put("appWidgetId", appWidgetId);
            jsonObject.put("url", url);
            jsonObject.put("dataKey", dataKey);
            // All widget fields go into one JSON string under the key "widgetExtra" rather than
            // into separate extras, so the launched activity gets appId, size, appWidgetId, url
            // and dataKey together.
            intent.putExtra("widgetExtra", jsonObject.toJSONString());
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 点击url的处理，默认跳转到宿主app
     * @param context 上下文
     * @param url 自己配置的url
     * @param appId 游戏id
     * @param dataKey 游戏自定义key
     */
    public void jumpUrl(Context context, int appWidgetId, String appId, String size, String url, String dataKey){
        // By default a plain url also opens the host app with the url in the extra, unless a
        // subclass overrides this method.
        jumpApp(context, appWidgetId, appId, size, url, dataKey);
    }

    /**
     * appId为空时点击，跳到应用列表页
     */
    public void jumpAppList(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {
        // 需要适配方根据业务自己实现（参考jumpApp）
    }
}
