/*
 * Decodes a GIF file into a list of bitmaps and records the frame count and frames per second.
 * Each frame is passed through BitmapHolder as a top layer, so it gets the element's
 * rounded-corner treatment.
 */
package com.netease.leihuo.widget.sdk.provider.view.support;

import android.graphics.Bitmap;
import android.util.Log;

import com.netease.leihuo.widget.sdk.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifDecoder {

    private BitmapHolder bitmapHolder;
    /**帧数*/
    private int frameCount = 0;
    /**1s显示的图片帧数 frameRate=frameCount/gifDuration*/
    private int frameRate = 0;
    private List<Bitmap> frames;

    public GifDecoder(BitmapHolder bitmapHolder) {
        this.bitmapHolder = bitmapHolder;
        frames = new ArrayList<>();
    }

    public int getFrameCount() {
        return frameCount;
    }

    public List<Bitmap> getFrames() {
        return frames;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * 解析Gif图片
     * @param gifFile gif文件地址
     * @param scaleFactor 缩放比例
     * @return decodeSuccess
     */
    public boolean decode(File gifFile,float scaleFactor) {
        GifDrawable drawable = null;
        try {
            drawable = new GifDrawable(gifFile);
            //总耗时(毫秒)
            int gifDuration = drawable.getDuration();
            //帧数
            int frame = drawable.getNumberOfFrames();
            //1s显示的图片帧数 frameRate=frameCount/gifDuration
            frameRate = (int) (frame/((double) gifDuration/1000));
            Log.i("[widget_sdk]","gif param -> frameRate:"+frameRate+"-gifDuration:"+gifDuration+"-frame:"+frame);
            // A zero duration is treated as a failed decode.
            if(gifDuration == 0) {
                Log.i("[widget_sdk]","解析gif失败");
                return false;
            }
            // Frames and frameCount are not cleared here, so a later call appends to them; an
            // exception midway keeps the frames added so far and returns false.
            for(int i=0;i < frame;i++){
                Bitmap bitmap = drawable.seekToFrameAndGet(i);
                bitmap = bitmapHolder.execute(1,bitmap,scaleFactor);
                this.frames.add(bitmap);
                frameCount++;
            }
            Log.d("[widget_sdk]", "frameCount: "+frameCount);
            return true;
        } catch (Exception e) {
            Log.e("[widget_sdk]", "read gif failed: "+ LogUtil.errorMsg(e));
        } finally {
            // The frames are copies, so the decoder is freed on every path.
            if (drawable != null) {
                drawable.recycle();
            }
        }
        return false;
    }

}
