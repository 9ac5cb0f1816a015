/*
 * Turns one element of a widget's view description into a MyView. getParser looks the element up
 * in ViewData by id and picks a subclass from its "type" and its first animation, and that
 * parser's parse then builds the view from the same element. Each parser keeps the widget id,
 * element id, scale and Provider it was built with, and the shared layout helpers pass that scale
 * to every position and size setter.
 */
package com.netease.leihuo.widget.sdk.provider.parser;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;

public class BaseParser {
  public AppWidgetManager appWidgetManager;
  public int appWidgetId;
  protected Context context;
  protected String eId;
  protected Provider provider;
  protected float scale;

  public BaseParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId, float scale,
      Provider provider) {
    this.context = context;
    this.appWidgetManager = appWidgetManager;
    this.eId = eId;
    this.appWidgetId = appWidgetId;
    this.scale = scale;
    this.provider = provider;
  }

  /**
   * Returns null when the element id is unknown or the type is not text, image, gif, group or
   * fullFrame. Only the first entry of "animations" is checked, and only text and image have
   * animated variants. An "image" element whose first animation has a type yields ImageAnimParser,
   * while a "gif" or "group" element with one falls through to its plain parser.
   */
  public static BaseParser getParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId,
      ViewData viewData, float scale, Provider provider) {
    JSONObject element = viewData.getElement(eId);
    if (element == null) {
      return null;
    }
    String type = element.getString("type");
    JSONArray animations = element.getJSONArray("animations");
    String animType = null;
    if (animations != null && animations.size() > 0) {
      JSONObject anim = animations.getJSONObject(0);
      animType = anim.getString("type");
    }
    if (animType != null) {
      switch (type) {
        case "text":
          return new TextAnimParser(context, appWidgetManager, appWidgetId, eId, scale, provider);
        case "image":
          return new ImageAnimParser(context, appWidgetManager, appWidgetId, eId, scale, provider);
      }
    }
    switch (type) {
      case "text":
        return new TextParser(context, appWidgetManager, appWidgetId, eId, scale, provider);
      case "image":
        return new ImageParser(context, appWidgetManager, appWidgetId, eId, scale, provider);
      case "gif":
        return new GifParser(context, appWidgetManager, appWidgetId, eId, scale, provider);
      case "group":
        return new GroupParser(context, appWidgetManager, appWidgetId, eId, scale, provider);
      case "fullFrame":
        return new FullFrameParser(context, appWidgetManager, appWidgetId, eId, scale, provider);
      default:
        return null;
    }
  }

  /**
   * Subclasses override this. The base version yields no view, the same result a hidden element
   * gives in the subclasses.
   */
  public MyView parse(Context context, ViewData viewData) {
    return null;
  }

  /**
   * Position and size are applied only on Android 12 (API 31) and later; on older versions nothing
   * is set.
   */
  public void setLayout(MyView v, JSONObject element) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      setXY(v, element);
      setWidthHeight(v, element);
    }
  }

  /**
   * Both coordinates are required. If either is missing, the position is left untouched and the
   * element JSON is logged as an error.
   */
  public void setXY(MyView v, JSONObject element) {
    Float x = element.getFloat("x");
    Float y = element.getFloat("y");
    if (x != null && y != null) {
      v.setXY(scale, x, y);
    } else {
      Log.e("[widget_sdk]", "X或Y为空:" + element.toJSONString());
    }
  }

  /**
   * Both values go through setWH and a single one through setW or setH. With neither, only an info
   * log is written.
   */
  public void setWidthHeight(MyView v, JSONObject element) {
    Float width = element.getFloat("width");
    Float height = element.getFloat("height");
    if (width != null && height != null) {
      v.setWH(scale, width, height);
    } else if (width != null) {
      v.setW(scale, width);
    } else if (height != null) {
      v.setH(scale, height);
    } else {
      Log.i("[widget_sdk]", "宽度和高度为空:" + element.toJSONString());
    }
  }
}
