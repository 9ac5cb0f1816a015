/*
 * Turns a JSON layout description into RemoteViews for a home-screen widget. update starts one
 * AsyncTask per widget id. Its background step fetches the view JSON from ViewUtil and scans
 * images, unless the JSON asks for the default layout. On the main thread, updateAppWidget then
 * checks that the id still belongs to this provider and calls buildRemoteViews. That method picks
 * a size layout, loads the layout asset, fills in a language-specific view when needed, scales the
 * design frame to the widget bounds and adds every parsed element to one container. A null result
 * falls back to the subclass's snapshot layout.
 */
package com.netease.leihuo.widget.sdk.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.config.LogTag;
import com.netease.leihuo.widget.sdk.provider.parser.BaseParser;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.ImgManage;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;
import com.netease.leihuo.widget.sdk.util.AssetHolder;
import com.netease.leihuo.widget.sdk.util.LangUtil;
import com.netease.leihuo.widget.sdk.util.LogUtil;
import com.netease.leihuo.widget.sdk.util.ScreenUtil;
import com.netease.leihuo.widget.sdk.util.ViewUtil;

import java.util.concurrent.CountDownLatch;

public abstract class BaseProvider extends AppWidgetProvider implements Provider {
    /**
     * Design frame size of the view being built. buildRemoteViews writes these before it computes
     * the scale and reads them back through getWidth and getHeight.
     */
    private int width;
    private int height;
    /**
     * Self reference for the anonymous Runnable and AsyncTask bodies, where "this" would name the
     * anonymous object instead of the provider that ImgManage needs.
     */
    protected BaseProvider mProvider = this;

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Only delegates to the base class. A resize does not start a rebuild here.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public String getFigmaFilePath() {
        // Layout asset name comes from the app id, so an app id "abc" gives "abc.json".
        return getAppId() + ".json";
    }

    /**
     * A subclass can override this on its own so the defaultLayout branch loads a different asset
     * from the main layout.
     */
    public String getDefalutFilePath() {
        return getAppId() + ".json";
    }

    @Override
    public JSONObject getView(Context context, int appWidgetId) {
        // Passes the size and this provider's class name along with the ids. ViewUtil decides
        // which JSON comes back.
        return ViewUtil.getView(context, appWidgetId, getAppId(), getSize(), getClass().getName());
    }

    @Override
    public RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData) {
        Log.d(LogTag.WIDGET, "buildRemoteViews22: ");
        // setViewLayoutWidth and setViewLayoutHeight, used below, need API 31 (Android 12). Older
        // versions get null, and the caller shows the snapshot layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Log.i(LogTag.WIDGET, "Android版本过低:" + Build.VERSION.SDK_INT);
            return null;
        }
        RemoteViews views;
        // The outer layout follows the provider's size. Any other size value ends the build with
        // null.
        if ("small".equals(getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_small_layout);
        } else if ("medium".equals(getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_medium_layout);
        } else if ("large".equals(getSize())) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_large_layout);
        } else {
            Log.i(LogTag.WIDGET, "不正确的size:" + getSize());
            return null;
        }

        Log.i(LogTag.WIDGET, "getLayoutJSON1111:" + getFigmaFilePath());
        // A missing asset stops the build even when viewData already holds a view, because this
        // JSON also supplies the fallback view used below.
        JSONObject layoutJSON = AssetHolder.getLayoutJSON(context, getFigmaFilePath());
        Log.d(LogTag.WIDGET, "getLayoutJSON2222:" + (layoutJSON == null));

        if ( layoutJSON == null) {
            Log.i(LogTag.WIDGET, "没有找到对应布局文件" + getFigmaFilePath());
            return null;
        }

        // fastjson's getBoolean returns a Boolean that is null when the key is absent. The null
        // check stops unboxing from throwing.
        if( (viewData.getView().getBoolean("defaultLayout")) != null && viewData.getView().getBoolean("defaultLayout") ) {
            Log.i(LogTag.WIDGET, "buildRemoteViews use defaultLayout");

            JSONObject jsonObject = AssetHolder.getLayoutJSON(context, getDefalutFilePath());

            // 根据当前语言配置，展示不同文案
            String lang = LangUtil.getLang(context);
            JSONObject view;
            // With lang "zh" and an asset holding "zh" and "en", the "zh" view is used. With lang
            // "fr", the entry named by the asset's "defaultLanguage" value is used instead.
            if (jsonObject.containsKey(lang)) {
                view = jsonObject.getJSONObject(lang).getJSONObject("view");
            } else {
                view = jsonObject.getJSONObject(jsonObject.getString("defaultLanguage")).getJSONObject("view");
            }

            // Image scanning runs on its own thread while this thread blocks on the latch. This
            // way viewData holds the new view and ImgManage before the frame is read. The latch
            // is released even when scanning throws. An interrupt only prints the trace and
            // execution continues.
            CountDownLatch latch = new CountDownLatch(1);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImgManage imgManage = new ImgManage(context, mProvider, appWidgetId);
                        // The widget's current bounds, in dp, are read on the worker and passed to
                        // scanImg along with the view.
                        int maxHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                        imgManage.scanImg(view, maxHeight, minWidth);
                        // The view and its ImgManage are stored only after scanImg returns, so
                        // viewData is never left with an unscanned view from this branch.
                        viewData.setView(view);
                        viewData.setImgManage(imgManage);
                    } finally {
                        latch.countDown();
                    }
                }
            });

            thread.start();
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Also reached after the defaultLayout branch if that branch left no view. The fallback
        // view comes from the main layout asset, with the language chosen the same way.
        if (viewData.getView() == null || viewData.getView().isEmpty()) {
            Log.d(LogTag.WIDGET, "viewData.getView null");

            // 根据当前语言配置，展示不同文案
            String lang = LangUtil.getLang(context);
            JSONObject view;
            if (layoutJSON.containsKey(lang)) {
                view = layoutJSON.getJSONObject(lang).getJSONObject("view");
            } else {
                view = layoutJSON.getJSONObject(layoutJSON.getString("defaultLanguage")).getJSONObject("view");
            }

            // If the chosen language entry has no "view", the build ends with null and the
            // snapshot layout is shown.
            if (view == null) {
                Log.i(LogTag.WIDGET, "布局文件view为空");
                return null;
            }

            // Same blocking worker pattern as the defaultLayout branch, so the fallback view is
            // scanned before the frame is read.
            CountDownLatch latch = new CountDownLatch(1);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImgManage imgManage = new ImgManage(context, mProvider, appWidgetId);
                        int maxHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                        imgManage.scanImg(view, maxHeight, minWidth);
                        viewData.setView(view);
                        viewData.setImgManage(imgManage);
                    } finally {
                        latch.countDown();
                    }
                }
            });

            thread.start();
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The frame holds the design width and height that the scale applies to. A failed scan
        // leaves a view without one, and the caller shows the snapshot layout.
        JSONObject frame = viewData.getView() == null ? null : viewData.getView().getJSONObject("frame");
        if (frame == null) {
            return null;
        }
        setWidth(frame.getInteger("width"));
        setHeight(frame.getInteger("height"));

        //获取设备最大高度和最小宽度
        int maxHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

        //计算布局缩放比例
        float scale = ScreenUtil.getScale(getWidth(), getHeight(), minWidth, maxHeight);

        //定义一个UI,所有组件都添加到里面
        RemoteViews oneLayout = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
        // Clearing a freshly inflated container removes any children declared in the layout file,
        // so only the parsed elements remain.
        oneLayout.removeAllViews(R.id.one_layout_relative);
        // The container is the design size times the scale. For example, a frame width of 170 with
        // a scale of 0.9 gives 153 dp.
        oneLayout.setViewLayoutWidth(R.id.one_layout_relative, getWidth() * scale, TypedValue.COMPLEX_UNIT_DIP);
        oneLayout.setViewLayoutHeight(R.id.one_layout_relative, getHeight() * scale, TypedValue.COMPLEX_UNIT_DIP);

        //遍历根目录下的组件
        JSONArray layoutArray = viewData.getView().getJSONArray("layout");
        // Top-level elements are added in order, so later ones draw above earlier ones. A failure
        // in one element is logged, and the rest still render.
        for (int j = 0; j < layoutArray.size(); j++) {
            try {
                addLayout(context, appWidgetManager, appWidgetId, layoutArray.getJSONObject(j), viewData, scale, oneLayout);
            } catch (Exception e) {
                Log.e(LogTag.WIDGET, "解析UI对象失败:" + LogUtil.errorMsg(e));
            }
        }
        // Root container inside the size layout chosen above, where the scaled content is placed.
        int widgetRootId;
        if ("small".equals(getSize())) {
            widgetRootId = R.id.widget_small_root;
        } else if ("medium".equals(getSize())) {
            widgetRootId = R.id.widget_medium_root;
        } else if ("large".equals(getSize())) {
            widgetRootId = R.id.widget_large_root;
        } else {
            Log.i(LogTag.WIDGET, "不正确的size:" + getSize());
            return null;
        }
        // 移除之前添加的布局
        views.removeAllViews(widgetRootId);
        views.addView(widgetRootId, oneLayout);
        return views;
    }

    private void addLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject childObj, ViewData viewData, float scale, RemoteViews oneView) {
        // The parser is chosen by the element's "eId". A null parser or a null view drops this
        // element and its whole subtree, because children are visited only after their parent was
        // added.
        BaseParser parser = BaseParser.getParser(context, appWidgetManager, appWidgetId, childObj.getString("eId"), viewData, scale, this);
        if (parser == null) {
            return;
        }
        MyView myView = parser.parse(context, viewData);
        if (myView == null || myView.remoteView() == null) {
            return;
        }
        // Children go into the same flat container, not into their parent's view, in depth-first
        // order. For example, [A{children:[B]}, C] is added as A, B, C.
        oneView.addView(R.id.one_layout_relative, myView.remoteView());

        JSONArray childrenArray = childObj.getJSONArray("children");
        if (childrenArray != null && !childrenArray.isEmpty()) {
            for (int k = 0; k < childrenArray.size(); k++) {
                addLayout(context, appWidgetManager, appWidgetId, childrenArray.getJSONObject(k), viewData, scale, oneView);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below Android 12, any broadcast disables this provider component without killing the
        // app, so no update handling runs on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            //低于Android 12时禁用该组件
            ComponentName componentName = new ComponentName(context, getClass());
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * 当组件第一次在桌面上加载的时候会调用
     * 如果桌面上已经添加过组件了，再添加组件的时候不会调到这个方法
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every update, from the system or from a direct call, goes through the same per-id
        // asynchronous build.
        update(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.i("BaseProvider", "onUpdate: " + appWidgetId);
            // Each id gets its own task, and the loop variable is captured per iteration, so
            // results for different ids stay apart.
            new AsyncTask<Integer, Integer, ViewData>() {
                @Override
                protected ViewData doInBackground(Integer... integers) {
                    // Data loading and image scanning run here, off the main thread. onPostExecute
                    // then runs on the main thread.
                    JSONObject view = getView(context, appWidgetId);
                    ImgManage imgManage = new ImgManage(context, mProvider, appWidgetId);
                    int maxHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                    int minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    // When the data asks for the default layout, scanning is skipped here, because
                    // buildRemoteViews replaces the view and scans it itself.
                    if( (view.getBoolean("defaultLayout")) != null && view.getBoolean("defaultLayout") ) {
                        Log.i("BaseProvider", "use defaultLayout");
                    } else {
                        imgManage.scanImg(view, maxHeight, minWidth);
                    }
                    return new ViewData(view, imgManage);
                }

                @Override
                protected void onPostExecute(ViewData viewData) {
                    updateAppWidget(context, appWidgetManager, appWidgetId, viewData);
                }
            }.execute(0);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ViewData viewData) {

        // The widget may have been removed while the task ran. The id is checked against this
        // provider's current ids, and a stale id is only logged.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (ids == null || ids.length == 0) {
            return;
        }

        boolean isContains = false;
        for (int id : ids) {
            if (id == appWidgetId) {
                isContains = true;
                break;
            }
        }

        if (isContains) {
            Log.i(LogTag.WIDGET, "update appWidgetId:" + appWidgetId);
            RemoteViews views = buildRemoteViews(context, appWidgetManager, appWidgetId, viewData);
            // Any null from buildRemoteViews, whether from an old Android version, a bad size, a
            // missing asset or a missing frame, shows the subclass's snapshot layout instead.
            if (views == null) {
                Log.i(LogTag.WIDGET, "default layout");
                views = new RemoteViews(context.getPackageName(), getDefaultLayout());
            }
            appWidgetManager.updateAppWidget(new int[]{appWidgetId}, views);
        } else {
            Log.i(LogTag.WIDGET, "appWidgetId does not exist:" + appWidgetId);
        }
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public String getAppId() {
        // Base app id. It names the layout asset through getFigmaFilePath and is passed to
        // ViewUtil.getView.
        return "";
    }
}
