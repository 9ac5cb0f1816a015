/*
 * Gives each Robolectric test the application context, a WidgetContentServer on a free local port
 * serving the stubs/widgetserver folder, and a Launcher built on that context. The server is
 * stopped after every test. Tests call login to point WidgetApi at the server with game "g1" and
 * then log in as server "s1", role "r1", and they call posts to count what reached the server.
 */
package com.netease.leihuo.widget.sdk;

import android.app.Application;

import com.netease.example.Launcher;
import com.netease.leihuo.widget.sdk.api.WidgetApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import widgetserver.WidgetContentServer;

/** A game's context, the launcher's part and the content server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {

    protected Application context;
    protected WidgetContentServer server;
    protected Launcher launcher;

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new WidgetContentServer(new File("stubs/widgetserver"), 0);
        launcher = new Launcher(context);
    }

    @After
    public void stop() {
        server.stop();
    }

    protected void login() {
        WidgetApi.setUp(context, server.domain(), "g1");
        WidgetApi.setLogin(context, "s1", "r1", null);
    }

    /** The POSTs the server got on this path since the last call, then forgets them all. */
    protected long posts(String path) {
        // Each entry is "path body", so the trailing space keeps a longer path that starts with
        // this one from being counted too.
        long n = server.requests.stream().filter(r -> r.startsWith(path + " ")).count();
        server.requests.clear();
        return n;
    }
}
