/*
 * Collects content URIs for GIF frames stored as numbered PNG files and carries the frame count
 * and rate alongside them.
 */
package com.netease.leihuo.widget.sdk.provider.view.support;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifInfo {

    public static final int FRAME_15 = 15;
    public static final int FRAME_24 = 24;
    public static final int FRAME_30 = 30;

    private Integer frameCount;
    private Integer frameRate;
    private List<Uri> fileUriList;


    public static GifInfo readGifInfo(Context context, File dir, int frameCount, int frameRate) {
        GifInfo gifInfo = new GifInfo();
        gifInfo.frameCount = frameCount;
        gifInfo.frameRate = frameRate;
        gifInfo.fileUriList = new ArrayList<>();
        Uri uri;
        // Looks for 0.png up to frameCount-1 in dir; missing files are logged and any exception is
        // ignored. The list can therefore be shorter than frameCount, with later frames shifted to
        // lower indices.
        for (int i = 0; i < frameCount; i++) {
            try {
                File file = new File(dir, i + ".png");
                if (file.exists()) {
                    // The authority is the app package name plus ".widget_file_provider".
                    uri = CCCFileProvider.getUriForFile(context, context.getPackageName() + ".widget_file_provider", file);
                    gifInfo.fileUriList.add(uri);
                } else {
                    Log.w("[widget_sdk]", "gif frame not exist:" + file.getPath());
                }
            } catch (Exception ignore) {
            }
        }
        return gifInfo;
    }

    public JSONObject toGifInfo() {
        // Only count and rate are written; the URIs are not part of this JSON.
        JSONObject gifInfo = new JSONObject();
        gifInfo.put("frameCount", frameCount);
        gifInfo.put("frameRate", frameRate);
        return gifInfo;
    }

    public Integer getFrameCount() {
        return frameCount;
    }

    public Integer getFrameRate() {
        return frameRate;
    }

    public List<Uri> getFileUriList() {
        return fileUriList;
    }

    public Uri getUri(int currentFrame) {
        // Returns null when the list is absent or the index is past its end.
        if (fileUriList == null || fileUriList.size() <= currentFrame) return null;
        return fileUriList.get(currentFrame);
    }

}
