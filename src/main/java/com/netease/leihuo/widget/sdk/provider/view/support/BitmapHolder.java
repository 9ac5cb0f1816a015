/*
 * Rounds the corners of widget layer bitmaps so they match a 16 dp rounded widget background.
 * execute converts the element's dp geometry to pixels and checks whether any corner of the
 * element reaches into a background corner. Only then is the bitmap scaled and masked with a
 * rounded rectangle. A bottom layer covers the whole background, while a top layer is drawn at its
 * own position and the result is cropped to the part inside the background. The static helpers do
 * the corner test, the masking and the aspect-aware scaling.
 */
package com.netease.leihuo.widget.sdk.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.BaseProvider;
import com.netease.leihuo.widget.sdk.util.ScreenUtil;

public class BitmapHolder {
    private BaseProvider provider;
    private Context mContext;
    private JSONObject element;

    public BitmapHolder(Context context, JSONObject element, BaseProvider provider) {
        this.mContext = context;
        this.element = element;
        this.provider = provider;
    }

    public Bitmap execute(int layer/*0：底层，1：顶层*/, Bitmap bitmap, float scaleFactor) {
        float dpi = ScreenUtil.getDpi(mContext);
        String contentMode = this.element.getString("contentMode");
        //位置信息(dp)
        float x = 0, y = 0, width, height;
        // Layer 0 spans the whole widget from the origin; layer 1 takes x, y, width and height in
        // dp from the element.
        if (layer == 1) {
            x = element.getFloat("x");
            y = element.getFloat("y");
            width = element.getFloat("width");
            height = element.getFloat("height");
        } else {
            width = provider.getWidth();
            height = provider.getHeight();
        }
        // base px
        // value:16 is a static value
        int angle = (int) (16 * dpi + 0.5f);
        //背景宽高
        int bw = (int) (provider.getWidth() * dpi * scaleFactor + 0.5f);
        int bh = (int) (provider.getHeight() * dpi * scaleFactor + 0.5f);
        //大小位置信息
        int gw = (int) (width * dpi * scaleFactor + 0.5f);
        int gh = (int) (height * dpi * scaleFactor + 0.5f);
        int gx = (int) (x * dpi * scaleFactor + 0.5f);
        int gy = (int) (y * dpi * scaleFactor + 0.5f);
        // For a bottom layer gx and gy are 0, so the top-left test passes whenever the radius is
        // at least 1 px and the bitmap is always rounded. A top layer with no corner in a rounded
        // area is returned unchanged.
        if (isImageCornerInsideBackgroundCorner(gx, gy, gw, gh, bw, bh, angle)) {
            bitmap = bitmapRound(layer == 0, gx, gy, gw, gh, bw, bh, contentMode, angle, bitmap);
        }
        return bitmap;
    }

    /**
     * 底层、顶层ui圆角转换
     * 如果底层的图片拉伸不足以占满背景圆角空间，则不用做处理
     *
     * @param bx    ui.x
     * @param by    ui.y
     * @param gw    ui.w
     * @param gh    ui.h
     * @param bw    background.w
     * @param bh    background.h
     * @param angle angle 圆角范围
     */
    public static boolean isImageCornerInsideBackgroundCorner(int bx, int by, int gw, int gh, int bw, int bh, int angle) {
        /**
         *         *-------------*  *-------------*
         *         |0......1|    |  |    |1......0|
         *         |........|              |
         *         |4......5|    |  |    |5......4|
         *         *------------*  *-------------*
         *               底层：0为裁剪边界，需判断[0,4],[1,5]
         *               顶层：0为控件起始点，需判断[1,5],[0,4]
         */
        int x0 = bx;
        int y0 = by;
        int x1 = bx + gw;
        int y1 = by + gh;
        // All four corners of the element rectangle are tested; one hit is enough.
        return isPointInsideCorner(x0, y0, bw, bh, angle) /* x0[0,4] */
                || isPointInsideCorner(x1, y0, bw, bh, angle) /* x1[1,5] */
                || isPointInsideCorner(x0, y1, bw, bh, angle) /* y0[0,1] */
                || isPointInsideCorner(x1, y1, bw, bh, angle);  /* y1[4,5] */
    }

    /**
     * 是否在图片圆角区域范围内
     */
    private static boolean isPointInsideCorner(int x0, int y0, int bw, int bh, int angle) {
        // Each corner area is tested as a square of side angle, with strict comparisons, so a
        // point on the boundary counts as outside. Example with bw 465, bh 465 and angle 44: (430,
        // 10) is inside the top-right square since 430 > 421 and 10 < 44.
        return (x0 < angle && y0 < angle)/*0*/
                || (x0 < angle && y0 > bh - angle)/*4*/
                || (x0 > bw - angle && y0 < angle)/*1*/
                || (x0 > bw - angle && y0 > bh - angle);/*5*/
    }

    /**
     * Bitmap裁剪及缩放
     *
     * @param bottomLayer true:底层 false:顶层
     * @param bx         ui.x
     * @param by         ui.y
     * @param gw         ui.w
     * @param gh         ui.h
     * @param bw         background.w
     * @param bh         background.h
     * @param contentMode  模式
     * @param angle        圆角
     * @param bitmap     img
     */
    public static Bitmap bitmapRound(boolean bottomLayer, int bx, int by, int gw, int gh, int bw, int bh,
                                     String contentMode, int angle, Bitmap bitmap) {
        // The bottom layer is stretched to the whole background, a top layer to its own size.
        if (bottomLayer) {
            bitmap = scale(bitmap, bw, bh, contentMode);
        } else {
            bitmap = scale(bitmap, gw, gh, contentMode);
        }
        Bitmap output = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        final Rect backgroundRect = new Rect(0, 0, bw, bh);
        final RectF background = new RectF(backgroundRect);
        canvas.drawARGB(0, 0, 0, 0);
        // The paint is opaque by default, so this fills the rounded shape that acts as the mask on
        // the cleared, transparent canvas.
        canvas.drawRoundRect(background, angle, angle, paint);

        //取交集
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the bitmap only where the mask was drawn, leaving pixels outside the
        // rounded corners transparent.
        if (bottomLayer) {
            canvas.drawBitmap(bitmap, backgroundRect, backgroundRect, paint);
        } else {
            int right = bx + gw;
            int bottom = by + gh;
            final Rect gridRect = new Rect(bx, by, right, bottom);
            canvas.drawBitmap(bitmap, null, gridRect, paint);
            int cx;
            int cy;
            int cw;
            int ch;
            // Crops the output to the part of the element inside the background. Example: bx -10
            // and gw 100 give cx 0 and cw 90; bx 400 with bw 465 gives cx 400 and cw 65. If the
            // element lies fully outside, the width or height is not positive and createBitmap
            // throws.
            if (bx < 0) {
                cw = Math.min(bw, right);
                cx = 0;
            } else {
                cw = Math.min(bw - bx, gw);
                cx = bx;
            }
            if (by < 0) {
                ch = Math.min(bh, bottom);
                cy = 0;
            } else {
                ch = Math.min(bh - by, gh);
                cy = by;
            }
            output = Bitmap.createBitmap(output, cx, cy, cw, ch);
        }
        return output;
    }

    /**
     * 图片缩放
     *
     * @param im           bitmap
     * @param w            ui.w
     * @param h            ui.h
     * @param contentModel 缩放模式
     */
    public static Bitmap scale(Bitmap im, int w, int h, String contentModel) {
        Bitmap tm = im;
        // The same bitmap object is returned when it already has the target size.
        if (tm.getWidth() != w || tm.getHeight() != h) {
            // "fit" pads the image with transparent space to the target aspect ratio, centred,
            // before scaling; any other mode stretches directly. Example: target 200×100 and image
            // 100×100 give prx 0.5 and irx 1, so the image is drawn at x 50 on a 200×100 canvas.
            if ("fit".equals(contentModel)) {
                // 根据widget分辨率和原图分辨率之比裁剪
                double prx = h * 1.0 / w;
                double irx = tm.getHeight() * 1.0 / tm.getWidth();
                if (prx > irx) {
                    int mh = (int) (tm.getWidth() * prx);
                    int top = (mh - tm.getHeight()) / 2;
                    Bitmap map = Bitmap.createBitmap(tm.getWidth(), mh, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(map);
                    canvas
                            .drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(tm, 0, top, null);
                    tm = map;
                } else if (prx < irx) {
                    int mw = (int) (tm.getHeight() / prx);
                    int left = (mw - tm.getWidth()) / 2;
                    Bitmap map = Bitmap.createBitmap(mw, tm.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(map);
                    canvas
                            .drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(tm, left, 0, null);
                    tm = map;
                }
            }
            // 根据widget分辨率缩放
            tm = Bitmap.createScaledBitmap(tm, w, h, true);
        }
        return tm;
    }


}
