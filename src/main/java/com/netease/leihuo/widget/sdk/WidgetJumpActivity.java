/*
 * Handles a tap on a home-screen widget. It reads the JSON payload in the launching intent's
 * widgetExtra string, builds the click callback whose class name WidgetApiUtil stored, and passes
 * it the widget's fields. All of this runs in onResume, not onCreate, and finish() runs on every
 * path, so the activity never shows a view of its own. The other lifecycle overrides only call
 * super and log.
 */
package com.netease.leihuo.widget.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.callback.BaseOnWidgetClickCallback;
import com.netease.leihuo.widget.sdk.callback.DefaultOnWidgetClickCallback;
import com.netease.leihuo.widget.sdk.util.AppUtil;
import com.netease.leihuo.widget.sdk.util.WidgetApiUtil;

/**
 * 桌面插件跳转【客户】app对应activity
 */
public class WidgetJumpActivity extends Activity {

    /**
     * This activity instance, passed as the Context to WidgetApiUtil, AppUtil and the callback.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("[widget_sdk]", "WidgetJumpActivity onCreate");
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Log.i("[widget_sdk]", "WidgetJumpActivity setContentView");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("[widget_sdk]", "WidgetJumpActivity onResume");
        // 回调客户，点击哪个桌面插件，传递的应用id
        String widgetExtra = getIntent().getStringExtra("widgetExtra");
        // Without the extra, no callback runs and the activity just finishes. Keys missing from
        // the JSON come back as null from fastjson and are passed on as null.
        if(widgetExtra!=null){
            JSONObject jsonObject = JSONObject.parseObject(widgetExtra);
            // 应用id
            String appId = jsonObject.getString("appId");
            // 桌面插件尺寸
            String size = jsonObject.getString("size");
            // 点击跳转的url链接
            String url  = jsonObject.getString("url");
            // 桌面插件的id
            Integer appWidgetId = jsonObject.getInteger("appWidgetId");
            // 数据key
            String dataKey = jsonObject.getString("dataKey");
            // 点击再跳转的结果
            String click = jsonObject.getString("click");
            // 音乐地址
            String audioSrc = jsonObject.getString("audioSrc");
            BaseOnWidgetClickCallback callback;
            // 通过反射动态创建对象
            try {
                // An empty stored name selects the default callback. A null one makes isEmpty
                // throw, which the catch below also turns into the default.
                String className = WidgetApiUtil.getOnWidgetClickCallback(context);
                if(className.isEmpty()){
                    callback = new DefaultOnWidgetClickCallback();
                } else {
                    // The named class needs a public no-argument constructor. If the name is
                    // unknown, the constructor fails, or the class is not a
                    // BaseOnWidgetClickCallback, an exception is thrown and
                    // DefaultOnWidgetClickCallback is used instead.
                    callback = (BaseOnWidgetClickCallback)Class.forName(className).newInstance();
                }
            } catch (Exception e){
                callback = new DefaultOnWidgetClickCallback();
            }
            Log.i("[widget_sdk]", "call "+callback.getClass().getName());
            // When the payload has no appId, it is taken from the per-widget config saved under
            // appWidgetId. If that config is missing or empty, appId stays null or empty.
            if(appId==null || appId.isEmpty()){
                JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
                if(appWidgetConfig!=null && !appWidgetConfig.isEmpty()){
                    appId = appWidgetConfig.getString("appId");
                }
            }
            // The argument order differs from the JSON field order: appWidgetId and appId come
            // first, then click, size, url, dataKey and audioSrc.
            callback.onClick(context, appWidgetId, appId, click, size, url, dataKey, audioSrc);
        }
        // 结束当前activity
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("[widget_sdk]", "WidgetJumpActivity onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("[widget_sdk]", "WidgetJumpActivity onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("[widget_sdk]", "WidgetJumpActivity onRestart");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i("[widget_sdk]", "WidgetJumpActivity onPostResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("[widget_sdk]", "WidgetJumpActivity onPause");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Log.i("[widget_sdk]", "WidgetJumpActivity onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("[widget_sdk]", "WidgetJumpActivity onStop");
    }
}
