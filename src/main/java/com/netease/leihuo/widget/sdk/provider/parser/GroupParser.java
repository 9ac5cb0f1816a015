/*
 * Builds a MyFrame container for a "group" element. The frame gets only position, size and a click
 * target, and no child elements are read here.
 */
package com.netease.leihuo.widget.sdk.provider.parser;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.MyFrame;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;

public class GroupParser extends BaseParser {

  public GroupParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId, float scale,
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
    MyFrame v = new MyFrame(context, provider);
    // This is BaseParser.setLayout, so the frame is positioned and sized only on Android 12 and
    // later.
    setLayout(v, el);
    v.setUrl(appWidgetId, el);
    return v;
  }

}
