/*
 * Builds an animated image for an "image" element whose first animation has a type. The AnimInfo
 * comes from AnimInfo.getAnim with the Provider and the element. Layout uses ImageParser's
 * clipping setLayout.
 */
package com.netease.leihuo.widget.sdk.provider.parser;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.MyImgAnim;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.AnimInfo;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;

public class ImageAnimParser extends ImageParser {

  public ImageAnimParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId, float scale,
      Provider provider) {
    super(context, appWidgetManager, appWidgetId, eId, scale, provider);
  }

  @Override
  public MyView parse(Context context, ViewData viewData) {
    JSONObject el = viewData.getElement(eId);
    Boolean hide = el.getBoolean("hide");
    if (hide != null && hide) {
      return null;
    }
    AnimInfo anim = AnimInfo.getAnim(provider, el);
    MyImgAnim v;
    String contentMode = el.getString("contentMode");
    // ImageParser maps "full" to centerCrop, but here "full" maps to fitXY.
    if ("full".equals(contentMode)) {
      v = new MyImgAnim(context, provider, "fitXY", anim);
    } else {
      v = new MyImgAnim(context, provider, "fitCenter", anim);
    }
    String src = el.getString("src");
    setLayout(v, el);
    Float opacity = el.getFloat("opacity");
    if (opacity == null) {
      opacity = 1f;
    }
    v.setOpacity(opacity);
    // An empty or missing src still returns the view without content, so opacity, layout and the
    // click target are applied anyway.
    if (src != null && !src.isEmpty()) {
      v.setContent(eId, viewData.getImgManage());
    }
    v.setUrl(appWidgetId, el);
    return v;
  }
}
