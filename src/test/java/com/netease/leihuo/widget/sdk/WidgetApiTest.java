/*
 * Robolectric tests of the public WidgetApi calls, run on the context, local HTTP server and login
 * helper of WidgetTestBase. They cover the stored config in its three write forms and how it reads
 * back. They also cover the app list per widget size, first fetched and then served from cache,
 * and banning and allowing a provider component. The last test covers media played from a raw
 * resource, base64 data or a URL, and stopping it. Media checks use ShadowMediaPlayer, whose
 * create listener collects every player so each one's state can be read.
 */
package com.netease.leihuo.widget.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.leihuo.widget.sdk.api.WidgetApi;
import com.netease.leihuo.widget.sdk.provider.WidgetLargeProvider;
import com.netease.leihuo.widget.sdk.util.MediaPlayerUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class WidgetApiTest extends WidgetTestBase {

    @Test
    public void configFormsMergeAndReadBack() {
        // Before any setup the role id reads as an empty string, not null.
        assertEquals("", WidgetApi.getRoleId(context));
        WidgetApi.setUp(context, "http://d", "g1");
        WidgetApi.setLogin(context, "s1", "r1", null);
        WidgetApi.setEnv(context, "test");
        JSONObject config = WidgetApi.getConfig(context);
        assertEquals("http://d", config.getString("domain"));
        assertEquals("g1", config.getString("gameId"));
        // setLogin was given a null extra, which reads back as an empty string.
        assertEquals("", config.getString("extra"));
        assertEquals("test", config.getString("env"));
        assertEquals("r1", WidgetApi.getRoleId(context));
        // the JSON form merges, and keeps values as strings
        WidgetApi.setConfig(context, "{\"roleId\":\"r2\",\"level\":3}");
        assertEquals("r2", WidgetApi.getRoleId(context));
        assertEquals("3", WidgetApi.getConfig(context).getString("level"));
        // the field form writes every field: a null one is removed
        WidgetApi.setConfig(context, "http://e", "prod", "g2", null, "r3", null, "1");
        assertNull(WidgetApi.getServer(context));
        assertEquals("r3", WidgetApi.getRoleId(context));
        // level is not a field of this form, so the value merged earlier survives it.
        assertEquals("3", WidgetApi.getConfig(context).getString("level"));
    }

    @Test
    public void appListFromServerThenFromCache() {
        // Without login the list is empty.
        assertTrue(WidgetApi.getAppList(context, "small").isEmpty());
        login();
        JSONArray list = WidgetApi.getAppList(context, "large");
        assertEquals(1, list.size());
        assertEquals("daily", list.getJSONObject(0).getString("appId"));
        server.stop();
        // With the server stopped the same list comes back, so the first call stored it.
        assertEquals(list, WidgetApi.getAppList(context, "large"));
        // The cache is kept per size: medium was never fetched and stays empty.
        assertTrue(WidgetApi.getAppList(context, "medium").isEmpty());
    }

    @Test
    public void banAndAllowSwitchTheProvider() {
        assertTrue(WidgetApi.isSupportWidget(context));
        PackageManager pm = context.getPackageManager();
        ComponentName large = new ComponentName(context, WidgetLargeProvider.class);
        WidgetApi.banWidget(context, WidgetLargeProvider.class);
        // banWidget disables the provider's component, and allowWidget sets it explicitly to
        // enabled rather than back to the default state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(large));
        WidgetApi.allowWidget(context, WidgetLargeProvider.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(large));
    }

    @Test
    public void mediaPlaysResourceAndBase64AndStops() throws Exception {
        // a file the player can't open plays nothing
        WidgetApi.playMedia(context, Base64.encodeToString("not audio".getBytes(), Base64.DEFAULT));
        List<MediaPlayer> players = new ArrayList<>();
        // Every source is given 1000 ms of media with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WidgetApi.playMedia(context, R.raw.widget_beep);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        WidgetApi.playMedia(context, Base64.encodeToString("RIFF audio".getBytes(), Base64.DEFAULT));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        // The base64 audio is written to the cache dir under the uxWidgetCacheMedia_ prefix before
        // it plays, and it is the only file there.
        assertTrue(context.getCacheDir().list()[0].startsWith("uxWidgetCacheMedia_"));
        WidgetApi.stopMedia(context);
        // stopMedia ends the latest player, which is index 1.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // a failed download plays nothing
        WidgetApi.playMedia(context, "http://127.0.0.1:" + server.domain().split(":")[2] + "/static/none.wav");
        // No new player was made, so the count stays at 2.
        assertEquals(2, players.size());
        // a path without a dot is cached under the plain name
        HttpServer audio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        audio.createContext("/", ex -> {
            // The length 10 matches the ten bytes of the body.
            ex.sendResponseHeaders(200, 10);
            ex.getResponseBody().write("RIFF audio".getBytes());
            ex.close();
        });
        audio.start();
        String url = "http://127.0.0.1:" + audio.getAddress().getPort() + "/sound/beep";
        WidgetApi.playMedia(context, url);
        // The server is stopped before the checks, so playMedia must have finished the download
        // before it returned.
        audio.stop(0);
        // The cache name is the prefix plus the MD5 of the whole URL, with no extension.
        assertTrue(new File(context.getCacheDir(), "uxWidgetCacheMedia_" + MediaPlayerUtil.md5(url)).exists());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(2)).getState());
    }
}
