/*
 * Wraps a widget text view whose layout is picked by a key: a clock-style text for the digital
 * clock key, or plain text otherwise. The setters push text, clock formats, color, size,
 * alignment, padding, line height, letter spacing and line limit onto the single view id from
 * getId. Sizes are scaled by scaleFactor and screen density. A private count-down timer can
 * rewrite the text every second.
 */
package com.netease.leihuo.widget.sdk.provider.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.netease.leihuo.widget.sdk.R;
import com.netease.leihuo.widget.sdk.provider.Provider;
import com.netease.leihuo.widget.sdk.provider.parser.BaseParser;
import com.netease.leihuo.widget.sdk.util.ColorUtil;
import com.netease.leihuo.widget.sdk.util.ScreenUtil;

import java.util.Locale;

public class MyText extends MyView {

    private BaseParser parser;
    /**
     * Set for the count-down key; it uses the same plain text layout, and only this flag differs.
     */
    private boolean isCountDownType = false;
    /**
     * Becomes true once startCountDown has started a timer.
     */
    private boolean countDownStart = false;

    public MyText(Context context, BaseParser parser, Provider provider, String key, int fontType) {
        super(context, provider);
        this.parser = parser;

        // Bold and italic each get their own clock layout; bold-italic and every other value use
        // the regular one.
        if ("time-clock-digital".equals(key)) {
            if (Typeface.BOLD == fontType) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock_bold);
            } else if (Typeface.ITALIC == fontType) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock_italic);
            } else {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock);
            }
        } else if ("count-down".equals(key)) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
            isCountDownType = true;
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
        }
    }

    public int getId() {
        return R.id.one_text;
    }


    /**
     * Bridges the static timer class to code that can reach this view's RemoteViews.
     */
    private interface ICountDownCallback {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * Being static, it holds no reference to MyText; ticks reach the view only through the
     * callback, and they are dropped while no callback is set.
     */
    private static class CustomCountDown extends CountDownTimer {

        private ICountDownCallback tickCallBack;

        public void setTickCallBack(ICountDownCallback tickCallBack) {
            this.tickCallBack = tickCallBack;
        }

        public CustomCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tickCallBack != null) {
                tickCallBack.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            if (tickCallBack != null) {
                tickCallBack.onFinish();
            }
        }
    }

    private void startCountDown(String value, int fontType) {
        // value is whole seconds, parsed as a long and multiplied to milliseconds, ticking once
        // per second; non-numeric input throws NumberFormatException before any timer starts.
        CustomCountDown countDown = new CustomCountDown(Long.parseLong(value) * 1000, 1000);

        countDown.setTickCallBack(new ICountDownCallback() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into hours, minutes and seconds: 3,725,000 ms
                // gives 1, 2 and 5, shown as 01:02:05, and hours above 99 print with more digits.
                int hours = (int) (millisUntilFinished / (1000 * 60 * 60));
                int minutes = (int) ((millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60));
                int seconds = (int) ((millisUntilFinished % (1000 * 60)) / 1000);

                String timeLeft = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                mRemoteViews.setTextViewText(getId(), timeLeft);
                Log.d("onTick", "timeLeft：" + timeLeft);
            }

            @Override
            public void onFinish() {

            }
        });

        countDownStart = true;
        countDown.start();

    }

    /**
     * Styled fonts wrap the text in HTML tags and turn newlines into <br> so Html.fromHtml keeps
     * the line breaks; both italic variants add a space before the closing tag. Plain or unknown
     * font types set the raw string.
     */
    public void setText(String value, int fontType) {
        if (fontType == Typeface.ITALIC) {
            value = "<i>" + value + " </i>";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                value = value.replace("\n", "<br>");
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY));
            }
        } else if (fontType == Typeface.BOLD) {
            value = "<b>" + value + "</b>";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                value = value.replace("\n", "<br>");
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY));
            }
        } else if (fontType == Typeface.BOLD_ITALIC) {
            value = "<i><b>" + value + " </b></i>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                value = value.replace("\n", "<br>");
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            mRemoteViews.setTextViewText(getId(), value);
        }
    }

    public void setFormat12Hour(String value) {
        // The method is called on the view by name, so the target must be a view that has it, such
        // as the clock layouts chosen in the constructor.
        mRemoteViews.setCharSequence(getId(), "setFormat12Hour", value);
    }

    public void setFormat24Hour(String value) {
        mRemoteViews.setCharSequence(getId(), "setFormat24Hour", value);
    }

    /**
     * Converts the hex string to an int color through ColorUtil before applying it.
     */
    public void setTextColor(String color) {
        mRemoteViews.setTextColor(getId(), ColorUtil.hexStr2Rgb(color));
    }

    public void setTextColor(int color) {
        mRemoteViews.setTextColor(getId(), color);
    }

    /**
     * Size in px is scaleFactor * textSize * dpi, so 1.5 * 12 * 2 gives 36 px.
     */
    public void setTextSize(float scaleFactor, float textSize, float dpi) {
        mRemoteViews.setTextViewTextSize(getId(), TypedValue.COMPLEX_UNIT_PX, scaleFactor * textSize * dpi);
    }

    public void setAlign(int gravity) {
        // Takes Gravity flags and applies them by calling setGravity on the view by name.
        mRemoteViews.setInt(getId(), "setGravity", gravity);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mRemoteViews.setViewPadding(getId(), left, top, right, bottom);
    }

    /**
     * 控制行高
     */
    public void setLineHeight(float scaleFactor, float lineHeight) {
        // 将dp值转换为像素值
        int lineHeightPx = (int) (scaleFactor * ScreenUtil.getDpi(mContext) * lineHeight + 0.5f);

        // Adding 0.5 before truncating rounds to the nearest pixel: scaleFactor 1, density 3 and
        // lineHeight 16.3 give 48.9, which becomes 49.
        mRemoteViews.setInt(getId(), "setLineHeight", lineHeightPx);
    }

    public void setLineSpacing(float scaleFactor) {
    }

    /**
     * 字距调节
     */
    public void setKerning(float scaleFactor, float kerning, Integer fontSize) {
        // Letter spacing is measured in ems, so dividing by the font size converts: 1.0 * 2 / 20 =
        // 0.1 em. A null fontSize throws when unboxed.
        mRemoteViews.setFloat(getId(), "setLetterSpacing", (scaleFactor * kerning) / fontSize);
    }

    public void setLineLimit(int lineLimit) {
        // Caps the visible lines through the view's setMaxLines.
        mRemoteViews.setInt(getId(), "setMaxLines", lineLimit);
    }
}
