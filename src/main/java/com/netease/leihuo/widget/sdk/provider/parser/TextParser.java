/*
 * Builds static text views for "text" elements and holds the helpers TextAnimParser reuses. parse
 * reads font weight, data type, opacity, colour and content. It turns a seconds timestamp into a
 * date for "local-date-time" and sets clock formats for "time-clock-digital", then applies size,
 * layout, alignment, line height, padding, spacing and line limit. Two static tables map weight
 * names to a Typeface style and alignment pairs to Gravity flags.
 */
package com.netease.leihuo.widget.sdk.provider.parser;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.view.MyText;
import com.netease.leihuo.widget.sdk.provider.view.MyView;
import com.netease.leihuo.widget.sdk.provider.view.support.ViewData;
import com.netease.leihuo.widget.sdk.util.ScreenUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TextParser extends BaseParser {

  /**
   * Keys are case sensitive, so only the exact spellings listed become bold. Any other weight, or
   * null, becomes Typeface.NORMAL in getTypeface.
   */
  protected static Map<String, Integer> typefaceMap = new HashMap<>();
  /**
   * Keys are "horizontal|vertical" as built in setAlign. All nine pairs of left, center or right
   * with top, center or bottom are present.
   */
  protected static Map<String, Integer> alignMap = new HashMap<>();

  static {
    typefaceMap.put("semibold", Typeface.BOLD);
    typefaceMap.put("Semibold", Typeface.BOLD);
    typefaceMap.put("bold", Typeface.BOLD);
    typefaceMap.put("Bold", Typeface.BOLD);
    typefaceMap.put("heavy", Typeface.BOLD);
    typefaceMap.put("Heavy", Typeface.BOLD);
    typefaceMap.put("black", Typeface.BOLD);
    typefaceMap.put("Black", Typeface.BOLD);

    alignMap.put("left|top", Gravity.TOP | Gravity.START);
    alignMap.put("left|bottom", Gravity.BOTTOM | Gravity.START);
    alignMap.put("left|center", Gravity.CENTER_VERTICAL | Gravity.START);
    alignMap.put("right|top", Gravity.TOP | Gravity.END);
    alignMap.put("right|bottom", Gravity.BOTTOM | Gravity.END);
    alignMap.put("right|center", Gravity.CENTER_VERTICAL | Gravity.END);
    alignMap.put("center|top", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    alignMap.put("center|bottom", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    alignMap.put("center|center", Gravity.CENTER);
  }

  public TextParser(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String eId, float scale,
      Provider provider) {
    super(context, appWidgetManager, appWidgetId, eId, scale, provider);
  }

  /**
   * 根据时间戳获取特定格式的日期
   */
  public static String stampToDate(long s, String format) {
    // Expects milliseconds since the epoch. ICU SimpleDateFormat applies the default locale and
    // time zone, and an invalid pattern throws.
    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format);
    return sdf.format(new Date(s));
  }

  @Override
  public MyView parse(Context context, ViewData viewData) {
    JSONObject el = viewData.getElement(eId);
    Boolean hide = el.getBoolean("hide");
    if (hide != null && hide) {
      return null;
    }
    String fontStyle = el.getString("fontWeight");
    int fontWeight = getTypeface(fontStyle);
    String dataType = el.getString("dataType");
    MyText v = new MyText(context, this, provider, dataType, fontWeight);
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
      // content holds seconds, so it is multiplied by 1000 before formatting.
      if ("local-date-time".equals(dataType)) {
        try {
          JSONObject dataFormat = el.getJSONObject("dataFormat");
          JSONObject format = dataFormat.getJSONObject("local-date-time");
          String pattern = format.getString("format");
          String dateTime = stampToDate(Long.parseLong(content) * 1000, pattern);
          v.setText(dateTime, fontWeight);
        } catch (Exception e) {
          // A missing dataFormat or format entry, a non-numeric content or a bad pattern all end
          // here. The view then shows the current time in a fixed pattern.
          Log.e("local-date-time error", e.toString());
          String dateTime = stampToDate(System.currentTimeMillis(), "H点m分");
          v.setText(dateTime, fontWeight);
        }
      } else {
        v.setText(content, fontWeight);
      }
    }
    setTextClock(context, v, dataType, el);
    Integer sp = el.getInteger("fontSize");
    if (sp == null) {
      sp = 12;
    }
    v.setTextSize(scale, sp, ScreenUtil.getDpi(context));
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

  /**
   * Each dimension is applied on its own: textAutoResize "autoWidth" skips the width and
   * "autoHeight" skips the height. Unlike the base, nothing is logged when both are missing. It
   * runs only through BaseParser.setLayout, so only on Android 12 and later.
   */
  @Override
  public void setWidthHeight(MyView v, JSONObject element) {
    Float width = element.getFloat("width");
    Float height = element.getFloat("height");
    String textAutoResize = element.getString("textAutoResize");
    if (width != null && !"autoWidth".equals(textAutoResize)) {
      v.setW(scale, width);
    }
    if (height != null && !"autoHeight".equals(textAutoResize)) {
      v.setH(scale, height);
    }
  }

  /**
   * Does nothing unless dataType is "time-clock-digital" and dataFormat holds a "format" under
   * that key. The pattern goes to just one slot. The system TIME_12_24 setting chooses the slot,
   * and when it is neither "12" nor "24", DateFormat.is24HourFormat chooses.
   */
  protected static void setTextClock(Context context, MyText v, String dataType, JSONObject el) {
    if ("time-clock-digital".equals(dataType)) {
      JSONObject dataFormat = el.getJSONObject("dataFormat");
      if (dataFormat != null && dataFormat.containsKey("time-clock-digital")) {
        JSONObject format = dataFormat.getJSONObject("time-clock-digital");
        String pattern = format.getString("format");
        if (pattern != null) {
          String hourFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
          if ("12".equals(hourFormat)) {
            v.setFormat12Hour(pattern);
          } else if ("24".equals(hourFormat)) {
            v.setFormat24Hour(pattern);
          } else {
            if (DateFormat.is24HourFormat(context)) {
              v.setFormat24Hour(pattern);
            } else {
              v.setFormat12Hour(pattern);
            }
          }
        }
      }
    }
  }

  protected void setLineHeight(MyText v, JSONObject el) {
    Float lineHeight = el.getFloat("lineHeight");
    if (lineHeight != null) {
      v.setLineHeight(scale, lineHeight);
    }
  }

  /**
   * Top and bottom padding is half of (fontSize - lineHeight) × scale × dpi, rounded by adding 0.5
   * and truncating. A missing lineHeight equals the font size and gives 0. For example, fontSize
   * 16, lineHeight 12, scale 1 and dpi 2 give 4 × 2 × 0.5 + 0.5 = 4.5, so 4.
   */
  protected int getPadding(JSONObject el) {
    Integer sp = el.getInteger("fontSize");
    sp = sp == null ? 12 : sp;
    Integer lineHeight = el.getInteger("lineHeight");
    lineHeight = lineHeight == null ? sp : lineHeight;
    float dpi = ScreenUtil.getDpi(context);
    return (int) ((sp - lineHeight) * scale * dpi * 0.5 + 0.5);
  }

  protected int getPaddingDp(JSONObject el) {
    Integer sp = el.getInteger("fontSize");
    sp = sp == null ? 12 : sp;
    Paint paint = new Paint();
    paint.setTextSize(sp * scale);
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    float textHeight = fontMetrics.descent - fontMetrics.ascent;
    float controllerHeight;
    if (el.containsKey("lineHeight")) {
      controllerHeight = Math.max(textHeight, el.getInteger("lineHeight"));
    } else {
      controllerHeight = textHeight;
    }
    return (int) ((controllerHeight - textHeight) * 0.5 + 0.5);
  }

  protected void setPadding(MyText v, JSONObject el) {
    int padding = getPadding(el);
    v.setPadding(0, padding, 0, padding);
  }

  /**
   * A missing or empty side defaults to top or left. Horizontal "center" with no vertical value
   * gives "center|top", that is Gravity.TOP | CENTER_HORIZONTAL. A pair not in alignMap yields
   * null, which is passed on as is.
   */
  protected void setAlign(MyText v, JSONObject el) {
    String vertical = el.getString("textAlignVertical");
    if (vertical == null || vertical.isEmpty()) {
      vertical = "top";
    }
    String horizontal = el.getString("textAlignHorizontal");
    if (horizontal == null || horizontal.isEmpty()) {
      horizontal = "left";
    }
    Integer align = alignMap.get(horizontal + "|" + vertical);
    v.setAlign(align);
  }

  protected int getTypeface(String fontStyle) {
    Integer fontWeight = typefaceMap.get(fontStyle);
    return fontWeight == null ? Typeface.NORMAL : fontWeight;
  }

}
