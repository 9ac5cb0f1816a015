/*
 * Robolectric tests of how widgets are drawn. A pinned design is rendered from the test server's
 * response with texts, images and a GIF flipper. Widgets placed without an appId show the asset
 * layout and are redrawn once one is configured. Further tests check which update calls send view
 * requests, and what stays on screen when the server is down or the layout asset is missing. The
 * last two cover downloads that fail to decode and cached GIF frames. Views are read through the
 * launcher helper, and each check follows Launcher.settle after an update.
 */
package com.netease.leihuo.widget.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.netease.example.Launcher;
import com.netease.leihuo.widget.sdk.api.WidgetApi;
import com.netease.leihuo.widget.sdk.provider.WidgetLargeProvider;
import com.netease.leihuo.widget.sdk.provider.WidgetMediumProvider;
import com.netease.leihuo.widget.sdk.provider.WidgetSmallProvider;
import com.netease.leihuo.widget.sdk.util.BitMapUtil;
import com.netease.leihuo.widget.sdk.util.MD5Util;
import com.netease.leihuo.widget.sdk.util.ScreenUtil;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class WidgetRenderTest extends WidgetTestBase {

    /** A game's provider whose layout asset is missing. */
    public static class BrokenProvider extends WidgetSmallProvider {
        @Override
        public String getAppId() {
            return "missing";
        }
    }

    @Test
    public void pinnedDesignRendersEveryElementKind() {
        login();
        assertTrue(WidgetApi.addWidget2Desktop(context, "event", "small"));
        int id = launcher.updateNew().get(0);
        // Formatted with the default time zone, so the check holds wherever the test runs.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000000000L));
        // group, local-date-time text, the clock-animated text; the hidden text is left out
        assertEquals(Arrays.asList(date, "Event"), launcher.texts(id));
        // fullFrame colour, base64 and drawable-name images
        assertEquals(3, launcher.images(id));
        // The first request after pinning is the view request; its body follows the path and a
        // space.
        JSONObject body = JSONObject.parseObject(server.requests.get(0).substring("/widget/view ".length()));
        assertEquals("event", body.getString("appId"));
        // The sign is the MD5 of gameId g1, roleId r1 and the request's own timestamp, joined with
        // no separator.
        assertEquals(MD5Util.md5("g1r1" + body.getLong("timestamp")), body.getString("sign"));
        // The added-widget checks are keyed by server and role: s2 has no widget, and the appId
        // check tells event apart from daily.
        assertTrue(WidgetApi.isWidgetAdded(context, "s1", "r1"));
        assertTrue(WidgetApi.isWidgetAddedWithAppId(context, "s1", "r1", "event"));
        assertFalse(WidgetApi.isWidgetAddedWithAppId(context, "s1", "r1", "daily"));
        assertFalse(WidgetApi.isWidgetAdded(context, "s2", "r1"));
        // the medium view's http GIF: downloaded, decoded into its two frames of 100 ms
        assertTrue(WidgetApi.addWidget2Desktop(context, "event", "medium"));
        int medium = launcher.updateNew().get(0);
        assertEquals(Arrays.asList("Event week"), launcher.texts(medium));
        ViewFlipper flipper = launcher.view(medium).findViewById(R.id.frame_anim_flipper);
        // There is one flipper child per GIF frame, and the interval is each frame's 100 ms delay.
        assertEquals(2, flipper.getChildCount());
        assertEquals(100, flipper.getFlipInterval());
        // the GIF's frames in order: red, then blue
        int[] colours = {0xffe53935, 0xff1e88e5};
        for (int i = 0; i < colours.length; i++) {
            ImageView image = flipper.getChildAt(i).findViewById(R.id.one_image);
            Bitmap frame = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // Samples the centre pixel of each frame to check their order.
            assertEquals(colours[i], frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        }
    }

    @Test
    public void widgetConfiguredByIdRendersHttpImagesAndSwings() {
        login();
        // Small and large are placed directly, while medium is pinned through the API.
        int small = launcher.place(WidgetSmallProvider.class);
        assertTrue(WidgetApi.addWidget2Desktop(context, WidgetMediumProvider.class));
        int medium = launcher.updateNew().get(0);
        int large = launcher.place(WidgetLargeProvider.class);
        // no appId yet: the asset layout
        assertEquals(Arrays.asList("Open the game"), launcher.texts(medium));
        JSONObject daily = new JSONObject();
        daily.put("appId", "daily");
        for (int id : new int[]{small, medium, large}) {
            // The same appId is stored for all three ids, so each size draws its own daily design
            // on the next update.
            WidgetApi.setAppWidgetConfig(context, id, daily);
        }
        WidgetApi.updateAllWidget(context);
        Launcher.settle();
        assertEquals("Claim reward", launcher.texts(small).get(2));
        // colour background, swinging colour image
        assertEquals(2, launcher.images(small));
        // plus the downloaded poster
        assertEquals(3, launcher.images(medium));
        // downloaded fullFrame background, swinging image
        assertEquals(2, launcher.images(large));
        JSONObject info = WidgetApi.getWidgetInfo(context);
        // Holds one entry per provider class, each keeping its widget ids as an int array.
        assertEquals(3, info.size());
        assertEquals(medium, ((int[]) info.getJSONObject(WidgetMediumProvider.class.getName()).get("widgetIds"))[0]);
    }

    @Test
    public void eachUpdateFormAsksForItsWidgets() {
        login();
        int a = launcher.place(WidgetSmallProvider.class);
        int b = launcher.place(WidgetSmallProvider.class);
        launcher.place(WidgetMediumProvider.class);
        JSONObject daily = new JSONObject();
        daily.put("appId", "daily");
        WidgetApi.setAppWidgetConfig(context, a, daily);
        WidgetApi.setAppWidgetConfig(context, b, daily);
        // Drains the view requests made while placing and configuring, so the counts below are per
        // update.
        posts("/widget/view");
        WidgetApi.updateWidget(context, b);
        Launcher.settle();
        // Updating by id asks only for widget b.
        assertEquals(1, posts("/widget/view"));
        // every widget of the appId
        WidgetApi.updateWidget(context, "daily");
        Launcher.settle();
        assertEquals(2, posts("/widget/view"));
        WidgetApi.updateWidget(context, WidgetSmallProvider.class);
        Launcher.settle();
        // By provider class both small widgets are asked for, giving 2; the medium widget belongs
        // to another class.
        assertEquals(2, posts("/widget/view"));
        WidgetApi.refresh(context);
        Launcher.settle();
        // the medium widget has no appId: the asset layout, no request
        assertEquals(2, posts("/widget/view"));
        // Widget a ends up drawn from the daily design.
        assertEquals("Claim reward", launcher.texts(a).get(2));
    }

    @Test
    public void withoutServerTheCachedViewStays() {
        login();
        WidgetApi.addWidget2Desktop(context, "daily", "small");
        int id = launcher.updateNew().get(0);
        // With the server gone the update cannot fetch, so the view drawn while pinning stays.
        server.stop();
        WidgetApi.updateWidget(context, id);
        Launcher.settle();
        assertEquals("Daily quest", launcher.texts(id).get(0));
    }

    @Test
    public void withoutAppIdTheAssetLayoutAndOnFailureTheSnapshot() {
        // no config at all
        int bare = launcher.place(WidgetSmallProvider.class);
        assertEquals(Arrays.asList("Open the game"), launcher.texts(bare));
        // config, but no appId for the widget: the defaultLayout marker
        login();
        WidgetApi.updateWidget(context, bare);
        Launcher.settle();
        assertEquals(Arrays.asList("Open the game"), launcher.texts(bare));
        // No appId means no view request at all.
        assertEquals(0, posts("/widget/view"));
        // createWidget on the shadow manager adds a BrokenProvider widget with the small layout,
        // without going through WidgetApi.
        int broken = org.robolectric.Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(context))
                .createWidget(BrokenProvider.class, R.layout.widget_small_layout);
        Launcher.settle();
        FrameLayout snapshot = (FrameLayout) launcher.view(broken);
        // The snapshot frame has no child views, only a background.
        assertEquals(0, snapshot.getChildCount());
        assertTrue(snapshot.getBackground() != null);
    }

    @Test
    public void downloadThatIsNoImageIsNotCached() throws Exception {
        // An audio file from the test server, so the download succeeds but cannot be decoded as an
        // image.
        String url = "http://127.0.0.1:" + server.domain().split(":")[2] + "/static/beep.wav";
        for (int i = 0; i < 2; i++) {
            BitMapUtil util = new BitMapUtil();
            // downloadFromUrl returns 0 at once and the result comes later, hence the wait.
            assertEquals(0, util.downloadFromUrl(context, url));
            // Polls every 10 ms for up to 500 rounds, about 5 seconds.
            for (int wait = 0; !util.isFinish() && wait < 500; wait++) {
                Thread.sleep(10);
            }
            assertTrue(util.isFinish());
            // The second round downloads again and still gets null, so the failed decode left
            // nothing cached.
            assertNull(util.getBitMap());
        }
    }

    @Test
    public void cachedGifFramesRenderInAFlipper() throws Exception {
        int id = launcher.place(WidgetMediumProvider.class);
        String src = "http://127.0.0.1:" + server.domain().split(":")[2] + "/static/anim.gif";
        // The cache name is the MD5 of a key built from the widget id, the element id spark, src,
        // the element's layout numbers and the screen dpi. It must equal the name the renderer
        // builds, or these files are not the ones it reads.
        String name = MD5Util.md5(id + "_spark_null_" + src + "_16.0_60.0_64.0_64.0_1.0_" + ScreenUtil.getDpi(context));
        File dir = new File(context.getFilesDir(), "widgetCacheGif/0_" + name);
        dir.mkdirs();
        // frameCount 2 gives two flipper children, and frameRate 10 gives an interval of 1000 / 10
        // = 100 ms.
        Files.write(new File(dir, "info.json").toPath(), "{\"frameCount\":2,\"frameRate\":10}".getBytes());
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"))) {
                // The frames are blank 8 x 8 PNGs; only their count is checked.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Login comes after the cache is written, so the update finds the frames already there.
        login();
        JSONObject event = new JSONObject();
        event.put("appId", "event");
        WidgetApi.setAppWidgetConfig(context, id, event);
        WidgetApi.updateWidget(context, id);
        Launcher.settle();
        ViewFlipper flipper = launcher.view(id).findViewById(R.id.frame_anim_flipper);
        assertEquals(2, flipper.getChildCount());
        assertEquals(100, flipper.getFlipInterval());
    }
}
