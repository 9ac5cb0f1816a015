/*
 * Builds an animated text view for a "text" element whose first animation has a type. It follows
 * the same steps as TextParser.parse and reuses its typeface lookup, clock setup, alignment, line
 * height, padding and setWidthHeight override. Two things differ: an AnimInfo from
 * AnimInfo.getAnim is passed into MyTextAnim, and content is shown as given, with no
 * local-date-time formatting.
 */
package com.netease.leihuo.widget.sdk.provider.parser;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.MyTextAnim;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.AnimInfo;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;
import com.netease.leihuo.widget.sdk.util.ScreenUtil;

public class TextAnimParser extends TextParser {

  public TextAnimParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId, float scale,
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
    String dataType = el.getString("dataType");
    String fontStyle = el.getString("fontWeight");
    int fontWeight = getTypeface(fontStyle);
    // setTextClock below takes a MyText, so MyTextAnim is passed where a MyText is expected.
    MyTextAnim v = new MyTextAnim(context, this, provider, dataType, fontWeight, anim);
    Float opacity = el.getFloat("opacity");
    if (opacity == null) {
      opacity = 1f;
    }
    v.setOpacity(opacity);
    String color = el.getString("fontColor");
    if (color != null) {
      v.setTextColor(color);
    }
    String content = el.getString("content");
    if (content != null) {
      v.setText(content, fontWeight);
    }
    setTextClock(context, v, dataType, el);
    // fontSize defaults to 12, the same default getPadding uses. The chosen size also feeds
    // setKerning further down.
    Integer sp = el.getInteger("fontSize");
    if (sp == null) {
      sp = 12;
    }
    float dpi = ScreenUtil.getDpi(context);
    // Text size gets the screen dpi from ScreenUtil as well as scale.
    v.setTextSize(scale, sp, dpi);
    setLayout(v, el);
    setAlign(v, el);
    setLineHeight(v, el);
    setPadding(v, el);
    Float kerning = el.getFloat("letterSpacing");
    if (kerning != null) {
      v.setKerning(scale, kerning, sp);
    }
    Integer lineLimit = el.getInteger("lineLimit");
    if (lineLimit != null) {
      v.setLineLimit(lineLimit);
    }
    v.setUrl(appWidgetId, el);
    return v;
  }
}
