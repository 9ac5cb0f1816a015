/*
 * Handles a widget tap the same way as WidgetJumpActivity, with one extra step at the end. It
 * parses widgetExtra, creates the stored click callback by reflection or falls back to the
 * default, fills a missing appId from the per-widget config, and calls onClick. After finish(),
 * isTaskRunning asks ActivityManager whether any of this app's tasks is running. If one is, the
 * launcher's home screen is started. The remaining lifecycle overrides only call super and log.
 */
package com.netease.leihuo.widget.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
public class WidgetRequestActivity extends Activity {

    /**
     * This activity instance, used as the Context for the helpers, the callback and the
     * ActivityManager lookup.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("[widget_sdk]", "WidgetRequestActivity onCreate");
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Log.i("[widget_sdk]", "WidgetRequestActivity setContentView");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("[widget_sdk]", "WidgetRequestActivity onResume");
        // 回调客户，点击哪个桌面插件，以及传递的应用id
        String widgetExtra = getIntent().getStringExtra("widgetExtra");
        // A missing extra skips the callback, but finish() and the home-screen check below still
        // run. Keys absent from the JSON arrive at the callback as null.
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
                String className = WidgetApiUtil.getOnWidgetClickCallback(context);
                // This logs the raw stored value. An empty name selects the default callback, and
                // a null name makes isEmpty throw into the catch, which also picks the default.
                Log.i("[widget_sdk]", "className:"+className);
                if(className.isEmpty()){
                    callback = new DefaultOnWidgetClickCallback();
                } else {
                    // Reflection needs a public no-argument constructor. An unknown class, a
                    // failing constructor, or a class that is not a BaseOnWidgetClickCallback is
                    // caught and replaced by DefaultOnWidgetClickCallback.
                    callback = (BaseOnWidgetClickCallback)Class.forName(className).newInstance();
                }
            } catch (Exception e){
                callback = new DefaultOnWidgetClickCallback();
            }
            Log.i("[widget_sdk]", "call "+callback.getClass().getName());
            // An appId missing from the payload is recovered from the config stored for this
            // appWidgetId. If that config is null or empty, appId remains as it was.
            if(appId==null || appId.isEmpty()){
                JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
                if(appWidgetConfig!=null && !appWidgetConfig.isEmpty()){
                    appId = appWidgetConfig.getString("appId");
                }
            }
            // The callback receives appWidgetId and appId first, then click, size, url, dataKey
            // and audioSrc, which is not the order they were read in.
            callback.onClick(context, appWidgetId, appId, click, size, url, dataKey, audioSrc);
        }
        // 结束当前activity
        finish();
        // finish() only schedules the close, so startActivity can still be called from this
        // activity afterwards. ACTION_MAIN with CATEGORY_HOME opens the launcher, and
        // FLAG_ACTIVITY_NEW_TASK starts it outside this activity's task.
        if(isTaskRunning(context)){
            Log.i("[widget_sdk]", "isTaskRunning");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("[widget_sdk]", "WidgetRequestActivity onDestroy");
    }

    /**
     * Returns true as soon as one of this app's tasks reports isRunning. Below Android Q (API 29)
     * the loop is skipped and the result is always false, so the home-screen step never happens on
     * those versions.
     */
    public boolean isTaskRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (ActivityManager.AppTask task : manager.getAppTasks()) {
                if (task.getTaskInfo().isRunning) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("[widget_sdk]", "WidgetRequestActivity onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("[widget_sdk]", "WidgetRequestActivity onRestart");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i("[widget_sdk]", "WidgetRequestActivity onPostResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("[widget_sdk]", "WidgetRequestActivity onPause");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Log.i("[widget_sdk]", "WidgetRequestActivity onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("[widget_sdk]", "WidgetRequestActivity onStop");
    }

}
