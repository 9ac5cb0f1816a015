/*
 * Robolectric tests of what happens when a pinned widget's elements are clicked. Each click starts
 * an activity, which the test builds and sets up; the activity that one starts in turn is
 * returned. Request clicks post to the server and then refresh the view. App clicks report a jump
 * and open the game with a JSON extra, and audio clicks play or stop media. Each test pins a
 * widget through login and addWidget2Desktop, then clears the server's request log so later checks
 * see only the click's requests.
 */
package com.netease.leihuo.widget.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.example.ExampleHost;
import com.netease.example.Launcher;
import com.netease.leihuo.widget.sdk.api.WidgetApi;
import com.netease.leihuo.widget.sdk.callback.DefaultOnWidgetClickCallback;
import com.netease.leihuo.widget.sdk.util.WidgetApiUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class WidgetClickTest extends WidgetTestBase {

    /** A game's click callback, nested in another class. */
    public static class CountingCallback extends DefaultOnWidgetClickCallback {
        /**
         * Static because the test never holds the callback instance; the test sets it to 0 before
         * clicking.
         */
        static int clicks;

        @Override
        public void onClick(Context context, int appWidgetId, String appId, String click, String size, String url, String dataKey, String audioSrc) {
            clicks++;
            // Calling super keeps the default handling, so the click still opens the game.
            super.onClick(context, appWidgetId, appId, click, size, url, dataKey, audioSrc);
        }
    }

    /** Clicks the widget's view at this index in drawing order and runs the activity it opens. */
    private Intent click(int id, int index) {
        // The widget's root holds one group whose children are the design's elements in drawing
        // order, so index picks an element.
        ViewGroup elements = (ViewGroup) ((ViewGroup) launcher.view(id)).getChildAt(0);
        // performClick returns true only when a click listener ran, so this fails if the chosen
        // view has none.
        assertTrue(clickable(elements.getChildAt(index)).performClick());
        Intent intent = shadowOf(context).getNextStartedActivity();
        // Request clicks go through WidgetRequestActivity and all others through
        // WidgetJumpActivity; setup runs the activity through its launch lifecycle.
        if (intent.getComponent().getClassName().equals(WidgetRequestActivity.class.getName())) {
            Robolectric.buildActivity(WidgetRequestActivity.class, intent).setup();
        } else {
            Robolectric.buildActivity(WidgetJumpActivity.class, intent).setup();
        }
        Launcher.settle();
        // Returns whatever the widget activity launched, such as the game, or null if it started
        // nothing.
        return shadowOf(context).getNextStartedActivity();
    }

    /** An animated element's click is on the shown child of its group. */
    private static View clickable(View v) {
        // Descends while the view has no click listener. On each group it takes the first visible
        // child and restarts the scan there with i = -1. A group with no visible child ends the
        // search at that group.
        for (int i = 0; !v.hasOnClickListeners() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                v = child;
                i = -1;
            }
        }
        return v;
    }

    private int pin(String appId, String size) {
        login();
        WidgetApi.addWidget2Desktop(context, appId, size);
        // updateNew gives the ids of widgets added since it was last called; the first is the one
        // just pinned.
        int id = launcher.updateNew().get(0);
        // Drains the requests made while pinning, so the click's requests start at index 0 and
        // counts start from zero.
        posts("");
        return id;
    }

    @Test
    public void requestClickPostsThenUpdates() {
        int id = pin("daily", "small");
        // a stored class that is not there: the default callback
        WidgetApiUtil.setOnWidgetClickCallback(context, "no.such.Callback");
        // Index 4 of the small daily design is a request element, so its click posts first and the
        // view is requested again after.
        click(id, 4);
        assertTrue(server.requests.get(0).startsWith("/widget/click "));
        JSONObject body = JSONObject.parseObject(server.requests.get(0).substring("/widget/click ".length()));
        assertEquals("claim_daily", body.getString("dataKey"));
        assertEquals("daily", body.getString("appId"));
        // 101 must equal the design id the test server sends for daily.
        assertEquals(101, body.getIntValue("designId"));
        assertTrue(server.requests.get(1).startsWith("/widget/view "));
    }

    @Test
    public void appClicksReportTheJumpAndOpenTheGame() throws Exception {
        // Gives the package a launcher entry, so the jump can resolve the game to open.
        ExampleHost.addLauncherEntry(context);
        int id = pin("daily", "medium");
        CountingCallback.clicks = 0;
        WidgetApi.setOnWidgetClickCallback(context, CountingCallback.class);
        Intent game = click(id, 0);
        assertEquals(ExampleHost.GameActivity.class.getName(), game.getComponent().getClassName());
        JSONObject extra = JSONObject.parseObject(game.getStringExtra("widgetExtra"));
        assertEquals("daily", extra.getString("appId"));
        // posts counts the requests to this path since its last call, so each click is checked on
        // its own.
        assertEquals(1, posts("/widget/jump"));
        // otherApp with a link: the game gets the link to route
        game = click(id, 3);
        assertEquals("https://example.com/news", JSONObject.parseObject(game.getStringExtra("widgetExtra")).getString("url"));
        assertEquals(1, posts("/widget/jump"));
        // both clicks went through the registered callback
        assertEquals(2, CountingCallback.clicks);
    }

    @Test
    public void audioClickPlaysAndStopAudioStops() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        int small = pin("daily", "small");
        // Index 3 of the small design plays audio, and the create listener collects its player.
        click(small, 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        int medium = pin("daily", "medium");
        // Index 2 of the medium design stops audio, which ends the small widget's player.
        click(medium, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
