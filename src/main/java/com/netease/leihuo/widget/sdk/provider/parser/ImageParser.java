/*
 * Builds a static image view for an "image" element from its contentMode, src and opacity. It also
 * overrides setLayout so that the image's box is cut to the Provider's width and height; GifParser
 * and ImageAnimParser inherit this.
 */
package com.netease.leihuo.widget.sdk.provider.parser;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.MyImg;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;

public class ImageParser extends BaseParser {

  public ImageParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId, float scale,
      Provider provider) {
    super(context, appWidgetManager, appWidgetId, eId, scale, provider);
  }

  @Override
  public MyView parse(Context context, ViewData viewData) {
    JSONObject element = viewData.getElement(eId);
    Boolean hide = element.getBoolean("hide");
    if (hide != null && hide) {
      return null;
    }
    MyImg v;
    String contentMode = element.getString("contentMode");
    // contentMode "full" fills the box with centerCrop; anything else, null included, uses
    // fitCenter.
    if ("full".equals(contentMode)) {
      v = new MyImg(context, provider, "centerCrop");
    } else {
      v = new MyImg(context, provider, "fitCenter");
    }
    String src = element.getString("src");
    setLayout(v, element);
    Float opacity = element.getFloat("opacity");
    if (opacity == null) {
      opacity = 1f;
    }
    v.setOpacity(opacity);
    if (src != null && !src.isEmpty()) {
      v.setContent(eId, viewData.getImgManage());
    }
    v.setUrl(appWidgetId, element);
    return v;
  }

  @Override
  public void setLayout(MyView v, JSONObject element) {
    Float x = element.getFloat("x");
    Float y = element.getFloat("y");
    Float width = element.getFloat("width");
    Float height = element.getFloat("height");
    // Clipping needs all four values, and this branch runs on every Android version. Otherwise the
    // base path runs, which sets layout only on Android 12 and later.
    if (x != null && y != null && width != null && height != null) {
      // Clip the image to the widget bounds
      float l = x;
      // r and b are the visible width and height, not right and bottom edges. With a provider 300
      // wide, x = -20 and width 100 give l = 0, r = 80, and x = 250 and width 100 give l = 250, r
      // = 50.
      float r;
      if (x < 0) {
        l = 0;
        r = Math.min(provider.getWidth(), width + x);
      } else {
        r = Math.min(provider.getWidth() - x, width);
      }
      float t = y;
      float b;
      if (y < 0) {
        t = 0;
        b = Math.min(provider.getHeight(), height + y);
      } else {
        b = Math.min(provider.getHeight() - y, height);
      }
      v.setXY(scale, l, t);
      v.setWH(scale, r, b);
    } else {
      super.setLayout(v, element);
    }
  }
}
