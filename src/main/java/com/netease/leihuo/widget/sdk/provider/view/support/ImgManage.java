/*
 * Turns the image, full-frame background and GIF elements of a widget UI description into cached
 * files under the app's files directory and looks them up by element id. scanImg must run first:
 * it replaces both maps, stores the design frame size on the provider, computes scale and dpi,
 * then walks the layout tree. Each element is first searched in a cache keyed by an MD5 of its
 * settings; on a miss it is rendered from a color, drawable resource, base64 string or downloaded
 * URL. Static pictures end as one PNG exposed through CCCFileProvider as a Uri, while GIFs become
 * a folder of frame PNGs plus info.json. Raw downloads are kept apart, named by URL hash, so a
 * later render with other settings finds them without downloading again.
 */
package com.netease.leihuo.widget.sdk.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.provider.BaseProvider;
import com.netease.leihuo.widget.sdk.util.BitMapUtil;
import com.netease.leihuo.widget.sdk.util.ColorUtil;
import com.netease.leihuo.widget.sdk.util.HttpUtil;
import com.netease.leihuo.widget.sdk.util.LogUtil;
import com.netease.leihuo.widget.sdk.util.MD5Util;
import com.netease.leihuo.widget.sdk.util.ScreenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImgManage {

    //全屏背景图
    public static final int FULL_FRAME = 0;
    //普通图
    public static final int IMAGE = 1;
    //GIF图
    public static final int GIF = 2;
    //缓存目录名
    private static final String UX_WIDGET_CACHE_IMAGE_PREFIX = "widgetCacheImage";
    /**
     * Subfolders under getFilesDir: rendered PNGs, one folder per decoded GIF, and raw downloads
     * named by URL hash.
     */
    private static final String UX_WIDGET_CACHE_GIF_PREFIX = "widgetCacheGif";
    private static final String UX_WIDGET_CACHE_URL_PREFIX = "widgetCacheUrl";
    /**
     * Appended to the package name to form the FileProvider authority used in parseImg.
     */
    public static final String fileProviderTag = ".widget_file_provider";

    //元素eId,Uri
    private Map<String, Uri> imgUriMap;
    /**
     * Rebuilt by every scanImg call, like imgUriMap; maps element id to its decoded GIF.
     */
    private Map<String, GifInfo> gifUriMap;
    private Context context;
    //控件的配置信息
    private BaseProvider provider;
    //UI图片实际大小在画面中和实际设计画面中的缩放比例
    private float scale = 1.0F;
    /**
     * Whole days since the epoch, fixed at construction; e.g. 259,200,000 ms gives 3, so new files
     * are named "3_<key>.png". Lookups ignore the prefix and only require it to parse as an int.
     */
    private int nowTime;
    /**
     * Part of every cache key, so two widget instances with identical settings never share a
     * cached file.
     */
    private int appWidgetId;

    public ImgManage(Context context, BaseProvider provider, int appWidgetId) {
        this.context = context;
        this.provider = provider;
        this.appWidgetId = appWidgetId;
        //距1970年的天数
        nowTime = (int) (System.currentTimeMillis() / (1000 * 3600 * 24));
    }

    /**
     * 扫描一个UI所有的图片&GIF元素
     *
     * @param cellWidth  UI占位格宽度
     * @param cellHeight UI占位格高度
     */
    public void scanImg(JSONObject view, int cellHeight, int cellWidth) {
        Log.d("scanImg", cellHeight + "," + cellWidth);
        // The maps are replaced before the null check, so an empty view leaves no entries from an
        // earlier scan.
        imgUriMap = new HashMap<>();
        gifUriMap = new HashMap<>();
        if (view == null || view.isEmpty()) {
            return;
        }
        // A view with no "frame" object throws here, since the result is used unchecked.
        JSONObject frame = view.getJSONObject("frame");
        provider.setWidth(frame.getInteger("width"));
        provider.setHeight(frame.getInteger("height"));
        // Scale and dpi must be set before the walk because both go into every cache key and scale
        // drives bitmap processing; note the cell size arrives as (height, width) but is passed on
        // as width, height.
        this.scale = ScreenUtil.getScale(provider.getWidth(), provider.getHeight(), cellWidth, cellHeight);
        this.dpi = ScreenUtil.getDpi(context);
        scanViewsImage(view.getJSONArray("layout"), view.getJSONObject("elements"));
    }

    /**
     * Depth-first walk: each layout node names an element by eId in the flat elements map. A node
     * whose element is missing still has its children scanned; any exception skips that node and
     * its subtree but not its siblings.
     */
    private void scanViewsImage(JSONArray layout, JSONObject elements) {
        for (int i = 0; i < layout.size(); i++) {
            try {
                JSONObject views = layout.getJSONObject(i);
                String eId = views.getString("eId");
                JSONObject element = elements.getJSONObject(eId);
                if (element != null) {
                    Boolean hide = element.getBoolean("hide");
                    // A hidden element also skips its whole subtree, because continue jumps past
                    // the recursion below.
                    if (hide != null && hide) {
                        continue;
                    }
                    String type = element.getString("type");
                    // Types other than gif, image and fullFrame produce no entry.
                    if ("gif".equals(type)) {
                        Log.d("scanViewsImage", "scanViewsImage: " + Thread.currentThread().getName());
                        GifInfo gif = parseGif(eId, element);
                        if (gif != null) {
                            gifUriMap.put(eId, gif);
                        }
                    } else if ("image".equals(type) || "fullFrame".equals(type)) {
                        //如果是fullFrame
                        Uri imgUri = parseImg(eId, element,
                                "fullFrame".equals(type) ? FULL_FRAME : IMAGE);
                        if (imgUri != null) {
                            imgUriMap.put(eId, imgUri);
                        }
                    }
                }
                JSONArray children = views.getJSONArray("children");
                if (children != null && !children.isEmpty()) {
                    scanViewsImage(children, elements);
                }
            } catch (Exception e) {
                Log.e("[widget_sdk]", "解析UI图片失败:" + LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * 解析一张图
     */
    public Uri parseImg(String id, JSONObject ele, int type) {
        // Cache first; on a miss saveImg renders the file, and any exception is logged so the
        // element just gets no Uri.
        File img = getCacheImg(context, type, id, ele);
        //如果有image缓存直接进行配置
        //如果无cache或者修改过配置重新生成
        if (img == null) {
            try {
                img = saveImg(type, id, ele);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "保存图片失败:" + LogUtil.errorMsg(e));
            }
        }
        // Also rejects a zero-length file, so a half-written render is never handed out.
        if (img == null || !img.exists() || img.length() <= 0) {
            return null;
        }
        // The authority is the package name plus fileProviderTag, so it must match the provider
        // declared by the app.
        return CCCFileProvider.getUriForFile(context, context.getPackageName() + fileProviderTag, img);
    }

    /**
     * 获取UI的某个元素的cache图,图片的路径根据id和元素配置生成
     */
    private File getCacheImg(Context context, int imageType, String eId, JSONObject element) {
        // Stored names are "<days>_<key>.png", so the match below compares only the part after the
        // first "_".
        String imgFileName = getImgOrGifFileName(imageType, eId, element);
        imgFileName += ".png";
        File widgetCacheImageDir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX);
        if (!widgetCacheImageDir.exists()) {
            boolean ok = widgetCacheImageDir.mkdirs();
            if (!ok) {
                return null;
            }
        }
        // The scan doubles as cleanup: directories, non-PNG files, names without a numeric prefix
        // and empty matches are deleted.
        File[] files = widgetCacheImageDir.listFiles();
        if (files == null) {
            return null;
        }
        for (File imgPngFile : files) {
            try {
                if (imgPngFile.isDirectory()) {
                    //清除不需要的cache文件夹
                    deleteFile(imgPngFile);
                    continue;
                }
                String imgPngName = imgPngFile.getName();
                if (!imgPngName.endsWith(".png")) {
                    //清除不需要的文件
                    deleteFile(imgPngFile);
                    continue;
                }
                //日期前缀必须为数字,否则按异常删除
                Integer.parseInt(imgPngName.substring(0, imgPngName.indexOf("_")));
                // A name with no "_" already made the parseInt above throw (substring(0, -1)), so
                // the catch deleted it.
                String fileName = imgPngName.substring(imgPngName.indexOf("_") + 1);
                //找到相同的图片cache
                if (fileName.equals(imgFileName)) {
                    // An empty match is deleted and the scan goes on, so another file with the
                    // same key can still be returned.
                    if (imgPngFile.length() <= 0) {
                        deleteFile(imgPngFile);
                        continue;
                    }
                    return imgPngFile;
                }
            } catch (Exception e) {
                //异常直接删除
                deleteFile(imgPngFile);
            }
        }
        return null;
    }

    /**
     * 下载过的网络资源优先进行映射，如果找到与url对应的文件直接返回
     * gif统一用.gif后缀
     */
    private File getCacheUrlFile(Context context, String url, boolean isGif) {
        // Same URL maps to the same name every time, e.g. md5(url) + ".gif" for GIFs; there is no
        // day prefix and other files are not cleaned up.
        String resourceName = MD5Util.md5(url) + ".png";
        if (isGif) {
            resourceName = MD5Util.md5(url) + ".gif";
        }
        File urlCacheDir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX);
        if (!urlCacheDir.exists()) {
            boolean ok = urlCacheDir.mkdirs();
            if (!ok) {
                return null;
            }
        }
        File[] files = urlCacheDir.listFiles();
        if (files == null) {
            return null;
        }
        for (File cachedFile : files) {
            if (cachedFile.getName().equals(resourceName)) {
                // An empty download is removed and reported as a miss so the caller downloads
                // again.
                if (cachedFile.length() <= 0) {
                    deleteFile(cachedFile);
                    return null;
                }
                return cachedFile;
            }
        }
        return null;
    }

    /**
     * 保存UI的某个元素的cache图,图片的路径根据id和元素配置生成*
     */
    private File saveImg(int imageType, String eId, JSONObject ele) throws Exception {
        // Picks the source string: a fullFrame with backgroundType "image" uses backgroundImage,
        // any other backgroundType uses backgroundColor, and IMAGE uses src. Strings starting with
        // "http" are downloaded; the rest go to saveOtherImg. GIF and unknown types fall through
        // to null.
        if (imageType == ImgManage.FULL_FRAME) {
            if ("image".equals(ele.getString("backgroundType"))) {
                String backgroundImage = ele.getString("backgroundImage");
                if (backgroundImage == null || backgroundImage.isEmpty()) {
                    return null;
                }
                if (backgroundImage.startsWith("http")) {
                    return saveHttpImg(imageType, eId, ele, backgroundImage);
                }
                return saveOtherImg(imageType, eId, ele, backgroundImage);
            } else {
                String backgroundColor = ele.getString("backgroundColor");
                if (backgroundColor == null || backgroundColor.isEmpty()) {
                    return null;
                }
                return saveOtherImg(imageType, eId, ele, backgroundColor);
            }
        } else if (ImgManage.IMAGE == imageType) {
            String src = ele.getString("src");
            if (src == null || src.isEmpty()) {
                return null;
            }
            if (src.startsWith("http")) {
                return saveHttpImg(imageType, eId, ele, src);
            }
            return saveOtherImg(imageType, eId, ele, src);
        }
        return null;
    }

    /**
     * 缓存本地图片
     */
    private File saveOtherImg(int imageType, String eId, JSONObject ele, String src) throws Exception {
        Bitmap bitmap;
        // Short strings (at most 100 chars) without "base64," are a "#" color or a drawable name;
        // anything else is decoded as base64. E.g. "#FF0000" fills a frame-sized bitmap, and
        // "Bg_Card.PNG" looks up drawable "bg_card".
        if (src.length() <= 100 && !src.contains("base64,")) {
            if (src.startsWith("#")) {
                //纯色背景
                bitmap = Bitmap.createBitmap(provider.getWidth(),
                        provider.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(ColorUtil.hexStr2Rgb(src));
                canvas.drawPaint(paint);
            } else {
                //本地图片资源
                String fileName = (src.contains(".") ? src.substring(0, src.lastIndexOf(".")) : src).toLowerCase();
                // getIdentifier returns 0 when no drawable has that name, which is reported and
                // yields no file.
                int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
                if (resId <= 0) {
                    Log.e("[widget_sdk]", "MyImg未找到资源:" + fileName);
                    return null;
                }
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        } else {
            //支持base64编码资源
            if (src.contains("base64,")) {
                // Drops a data-URI header, e.g. "data:image/png;base64,AAAA" leaves "AAAA".
                src = src.substring(src.indexOf("base64,") + "base64,".length());
            }
            bitmap = BitMapUtil.decodeBase64ToBitmap(src);
        }
        if (bitmap == null) {
            return null;
        }
        // Same day prefix and key scheme that getCacheImg matches on later.
        File imgFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX + File.separator
                + nowTime + "_" + getImgOrGifFileName(imageType, eId, ele) + ".png");
        // createNewFile returns false when the file already exists, and then nothing is
        // overwritten and parseImg gets null.
        boolean isCreate = imgFile.createNewFile();
        if (!isCreate) {
            return null;
        }
        try {
            // On failure the created file is deleted so no empty entry stays in the cache.
            if (!saveBitmapWithCornerToFile(imageType, ele, bitmap, imgFile)) {
                deleteFile(imgFile);
                return null;
            }
            return imgFile;
        } catch (Exception e) {
            deleteFile(imgFile);
            return null;
        }
    }

    /**
     * Runs the bitmap through BitmapHolder with the current scale for this element type, then
     * overwrites imgFile as PNG (the quality value is ignored for PNG). Only an exception makes it
     * fail; otherwise it returns true.
     */
    private boolean saveBitmapWithCornerToFile(int imageType, JSONObject ele, Bitmap bitmap, File imgFile)
            throws IOException {
        BitmapHolder bitmapHolder = new BitmapHolder(context, ele, provider);
        bitmap = bitmapHolder.execute(imageType, bitmap, scale);
        try (FileOutputStream fos = new FileOutputStream(imgFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        }
        return true;
    }

    /**
     * 下载并缓存网络图
     */
    private File saveHttpImg(int imageType, String eId, JSONObject ele, String src) throws Exception {
        //下载文件
        File srcImg = getCacheUrlFile(context, src, false);
        // Reuses a previous download of the same URL; otherwise fetches into the URL cache.
        if (srcImg == null) {
            String resourceName = MD5Util.md5(src) + ".png";
            srcImg = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX + File.separator
                    + resourceName);
            boolean isCreate = srcImg.createNewFile();
            if (!isCreate) {
                return null;
            }
            try {
                if (!HttpUtil.download2File(srcImg, src)) {
                    Log.i("[widget_sdk]", "download2File " + src + "failed");
                    deleteFile(srcImg);
                    return null;
                }
                // Decoding once proves the download is a real image; anything undecodable is
                // deleted so it is not reused from the URL cache.
                Bitmap decodeFile = BitmapFactory.decodeFile(srcImg.getPath());
                if (decodeFile == null) {
                    deleteFile(srcImg);
                    return null;
                }
            } catch (Exception e) {
                deleteFile(srcImg);
                return null;
            }
        }
        // The raw download is copied to the render path, decoded from that copy, processed, and
        // written back over it, leaving the URL cache file untouched for other settings.
        File imgFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX + File.separator
                + nowTime + "_" + getImgOrGifFileName(imageType, eId, ele) + ".png");
        boolean isCreate = imgFile.createNewFile();
        //保存圆角效果后的图
        if (!isCreate) {
            return null;
        }
        try {
            // Each failure removes the render file so getCacheImg never finds a partial result.
            if (!copyFile(srcImg, imgFile)) {
                deleteFile(imgFile);
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
            if (!saveBitmapWithCornerToFile(imageType, ele, bitmap, imgFile)) {
                deleteFile(imgFile);
                return null;
            }
            return imgFile;
        } catch (Exception e) {
            deleteFile(imgFile);
        }
        return null;
    }

    /**
     * Copies in 4 KB chunks; returns false only on an IOException, after which dst may be partly
     * written, so both callers delete it.
     */
    private boolean copyFile(File src, File dst) {
        try {
            try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
                byte[] buff = new byte[4096];
                int len;
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getCacheUrlFileName(String src) {
        // Keeps the extension from the last dot, e.g. ".../a.gif" gives md5 + ".gif"; a src with
        // no dot throws.
        String ext = src.substring(src.lastIndexOf("."));
        return MD5Util.md5(src) + ext;
    }

    /**
     * 解析一张gif
     */
    public GifInfo parseGif(String id, JSONObject ele) {
        // Only sources starting with "http" are handled; a null or local src yields no GIF.
        String src = ele.getString("src");
        if (src == null) {
            return null;
        }
        GifInfo srcGif = null;
        if (src.startsWith("http")) {
            srcGif = getCacheGif(context, id, src, ele);
            if (srcGif == null) {
                try {
                    srcGif = downloadGif(id, src, ele);
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "下载gif失败:" + LogUtil.errorMsg(e));
                }
            }
        }
        return srcGif;
    }

    /**
     * 获取UI的某个元素的解码后的GIF缓存,GIF的路径根据id和元素配置生成,返回GifInfo对象
     */
    private GifInfo getCacheGif(Context context, String eId, String src, JSONObject ele) {
        //获取文件名
        String gifFileName = getImgOrGifFileName(ImgManage.GIF, eId, ele);
        // Each cached GIF is a directory "<days>_<key>" holding src.gif, frame PNGs and info.json;
        // plain files here are deleted.
        File gifDir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_GIF_PREFIX);
        if (!gifDir.exists()) {
            boolean ok = gifDir.mkdirs();
            if (!ok) {
                return null;
            }
        }
        File[] files = gifDir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            try {
                if (!file.isDirectory()) {
                    //清除非gif缓存文件夹的文件
                    deleteFile(file);
                    continue;
                }
                String dirName = file.getName();
                //日期前缀必须为数字,否则按异常删除
                Integer.parseInt(dirName.substring(0, dirName.indexOf("_")));
                //目录name去掉{执行日期字段}剩下的部分
                String name = dirName.substring(dirName.indexOf("_") + 1);
                //找到相同的图片文件夹
                if (name.equals(gifFileName)) {
                    // A matching folder without info.json, or with one that fails to parse, is
                    // deleted and the search continues.
                    File gifInfoFile = new File(file + File.separator + "info.json");
                    if (!gifInfoFile.exists()) {
                        deleteFile(file);
                        Log.w("[widget_sdk]", "gif info file not exist:" + gifInfoFile.getPath());
                        continue;
                    }
                    try {
                        JSONObject jsonInfo = JSONObject.parseObject(FileUtil.readStr(gifInfoFile));
                        // getInteger is unboxed to int, so a missing key throws and the folder is
                        // deleted by the catch below.
                        int frameCount = jsonInfo.getInteger("frameCount");
                        int frameRate = jsonInfo.getInteger("frameRate");
                        return GifInfo.readGifInfo(context, file, frameCount, frameRate);
                    } catch (Exception e) {
                        deleteFile(file);
                        Log.w("[widget_sdk]", "gif info file read failed:" + e.getMessage());
                        continue;
                    }
                }
            } catch (Exception e) {
                deleteFile(file);
                Log.w("[widget_sdk]", "gif dir read failed:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * 下载gif并通过GifDecoder解码为逐帧png缓存
     */
    private GifInfo downloadGif(String eId, String src, JSONObject ele) throws Exception {
        //下载文件
        File srcFile = getCacheUrlFile(context, src, true);
        // Reuses the raw GIF from the URL cache when present; otherwise downloads it there.
        if (srcFile == null) {
            String resourceName = MD5Util.md5(src) + ".gif";
            Log.d("downloadGif", "downloadGif: " + src);
            Log.d("downloadGif", "downloadGif: " + resourceName);
            srcFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX + File.separator
                    + resourceName);
            Log.d("downloadGif", "downloadGif: " + srcFile.getPath());
            boolean isCreate = srcFile.createNewFile();
            if (!isCreate) {
                Log.d("downloadGif", "cacheUrlFile.createNewFile");
                return null;
            }
            try {
                if (!HttpUtil.download2File(srcFile, src)) {
                    Log.d("[widget_sdk]", "download2File " + src + "failed");
                    deleteFile(srcFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                deleteFile(srcFile);
                return null;
            }
        }
        // One folder per element and settings, with the same day prefix getCacheGif strips when
        // matching.
        File gifDir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_GIF_PREFIX
                + File.separator + nowTime + "_" + getImgOrGifFileName(ImgManage.GIF, eId, ele));
        Log.d("downloadGif", "gifDir: " + gifDir.getPath());
        try {
            File gifFile = new File(gifDir + File.separator + "src.gif");
            gifDir.mkdirs();
            // createNewFile fails when src.gif already exists, and then the whole folder is
            // removed.
            boolean isCreate = gifFile.createNewFile();
            if (!isCreate) {
                deleteFile(gifDir);
                return null;
            }
            if (!copyFile(srcFile, gifFile)) {
                deleteFile(gifDir);
                return null;
            }
            //gif解码
            GifDecoder gifDecoder = new GifDecoder(new BitmapHolder(context, ele, provider));
            if (gifDecoder.decode(gifFile, scale)) {
                // Frames are saved as 0.png, 1.png and so on; one failed save removes the whole
                // folder.
                for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                    if (!FileUtil.saveBitmap(new File(gifDir + File.separator + i + ".png"), gifDecoder.getFrames().get(i))) {
                        deleteFile(gifDir);
                        return null;
                    }
                }
                GifInfo gifInfo = GifInfo.readGifInfo(context, gifDir, gifDecoder.getFrameCount(), gifDecoder.getFrameRate());
                // info.json is written only after every frame is saved, so a folder lacking it is
                // treated as incomplete and deleted by getCacheGif.
                File gifInfoFile = new File(gifDir + File.separator + "info.json");
                FileUtil.writeStr(gifInfoFile, gifInfo.toGifInfo().toJSONString());
                return gifInfo;
            }
            // A decode that returns false leaves no folder behind.
            deleteFile(gifDir);
        } catch (Exception e) {
            deleteFile(gifDir);
            // Wrapped and rethrown; parseGif logs it and returns null.
            throw new Exception(e);
        }
        return null;
    }

    /**
     * Deletes a directory tree depth-first; results of delete are not checked.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 根据元素配置获取图片名
     *
     * @param imageType 图片类型
     * @param eId       本图片元素
     * @param ele       元素的样式内容配置
     */
    private String getImgOrGifFileName(int imageType, String eId, JSONObject ele) {
        // The key is an MD5 over the widget id, element id, display settings, scale and dpi, so
        // any change gives a new file name. E.g. widget 5, eId "e1", type "color", color "#FFF",
        // no image, scale 1.0, dpi 2.0 hashes "5_e1_color_#FFF__1.0_2.0". GIF elements use the
        // image branch.
        String md5 = "";
        if (imageType == FULL_FRAME) {
            //全屏框展示图
            String backgroundType = ele.getString("backgroundType");
            String backgroundColor = ele.getString("backgroundColor");
            String backgroundImage = ele.getString("backgroundImage");
            backgroundType = backgroundType == null ? "" : backgroundType;
            backgroundColor = backgroundColor == null ? "" : backgroundColor;
            backgroundImage = backgroundImage == null ? "" : backgroundImage;
            md5 = MD5Util.md5(appWidgetId + "_" + eId + "_" + backgroundType + "_" + backgroundColor + "_" + backgroundImage + "_" + scale + "_" + dpi);
        } else {
            //图片展示图
            String contentMode = ele.getString("contentMode");
            String src = ele.getString("src");
            Float left = ele.getFloat("x");
            Float top = ele.getFloat("y");
            Float width = ele.getFloat("width");
            Float height = ele.getFloat("height");
            // Missing position or size becomes 0 and appears as "0.0" in the hashed string; a
            // missing contentMode or src appears as "null".
            left = (left == null) ? 0 : left;
            top = (top == null) ? 0 : top;
            width = (width == null) ? 0 : width;
            height = (height == null) ? 0 : height;
            md5 = MD5Util.md5(appWidgetId + "_" + eId + "_" + contentMode + "_" + src + "_" + left + "_" + top + "_" + width + "_" + height + "_" + scale + "_" + dpi);
        }
        return md5;
    }

    /**
     * Until scanImg has run the map is null and this throws; afterwards an unknown id gives null.
     */
    public Uri getPicUri(String eId) {
        return imgUriMap.get(eId);
    }

    public GifInfo getGifInfo(String eId) {
        return gifUriMap.get(eId);
    }

    /**
     * Set in scanImg from ScreenUtil and used only as part of cache keys.
     */
    private float dpi;
}
