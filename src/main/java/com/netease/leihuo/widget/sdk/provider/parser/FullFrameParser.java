/*
 * Builds an image that covers the whole widget, stretched with fitXY. It is sized to the
 * Provider's width and height rather than to the element's own x, y, width and height, and no hide
 * flag is checked.
 */
package com.netease.leihuo.widget.sdk.provider.parser;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.MyImg;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;

public class FullFrameParser extends BaseParser {

  public FullFrameParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId, float scale,
      Provider provider) {
    super(context, appWidgetManager, appWidgetId, eId, scale, provider);
  }

  @Override
  public MyView parse(Context context, ViewData viewData) {
    JSONObject element = viewData.getElement(eId);
    MyImg v = new MyImg(context, provider, "fitXY");
    v.setContent(eId, viewData.getImgManage());
    String click = element.getString("click");
    // An element with no click value gets "app" written into the JSON object returned by
    // getElement before setUrl reads it.
    if (click == null || click.isEmpty()) {
      element.put("click", "app");
    }
    v.setWH(scale, provider.getWidth(), provider.getHeight());
    v.setUrl(appWidgetId, element);
    return v;
  }

}
