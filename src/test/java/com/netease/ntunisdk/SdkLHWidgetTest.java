/*
 * Robolectric tests for SdkLHWidget, the plug-in that answers widget methods through extendFunc.
 * Each test builds an activity and collects every reply as JSON, and call sends one request and
 * returns the first reply or null. Some replies come from work done off the calling thread. For
 * those, waitFor polls by idling the main looper until a condition holds, and allProviders reads
 * the enabled state of the three widget providers from the package manager. The tests cover init
 * and config storage, banning and allowing the widget, missing keys, unknown methods, and requests
 * the plug-in must ignore.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.netease.leihuo.widget.sdk.callback.BaseOnWidgetClickCallback;
import com.netease.leihuo.widget.sdk.provider.WidgetLargeProvider;
import com.netease.leihuo.widget.sdk.provider.WidgetMediumProvider;
import com.netease.leihuo.widget.sdk.provider.WidgetSmallProvider;
import com.netease.leihuo.widget.sdk.util.WidgetApiUtil;
import com.netease.ntunisdk.lhwidget.ExtendCode;
import com.netease.ntunisdk.lhwidget.OnVisionWidgetClick;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkLHWidgetTest {
    private Activity a;
    private SdkLHWidget sdk;
    private final List<JSONObject> replies = new ArrayList<>();

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new SdkLHWidget(a);
        sdk.setExtendFuncListener(json -> {
            try {
                replies.add(new JSONObject(json));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private JSONObject call(String meta) {
        replies.clear();
        sdk.extendFunc(meta);
        return replies.isEmpty() ? null : replies.get(0);
    }

    /**
     * Each round idles the main looper, checks the condition, and sleeps 10 ms before the next
     * round; if 5 seconds pass without the condition holding, the test fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * True only when all three providers, small, medium and large, are in the given state; the
     * first mismatch returns false.
     */
    private boolean allProviders(int state) {
        PackageManager pm = a.getPackageManager();
        for (Class<?> c : new Class<?>[]{WidgetSmallProvider.class, WidgetMediumProvider.class, WidgetLargeProvider.class}) {
            if (pm.getComponentEnabledSetting(new ComponentName(a, c)) != state) return false;
        }
        return true;
    }

    @Test
    public void initThenSetUpSetLoginGetConfig() throws Exception {
        int[] init = {-1};
        sdk.init(code -> init[0] = code);
        // This plug-in's init reports 2, unlike SdkExtend, which reports 0.
        assertEquals(2, init[0]);

        // setUp with a domain and a gameId answers 0 and stores the class name of the click
        // callback, which the next line reads back.
        assertEquals(0, call("{\"methodId\":\"setUp\",\"domain\":\"d.example\",\"gameId\":\"g1\"}").getInt("respCode"));
        // the click callback is stored by name and loads the way WidgetJumpActivity loads it
        Object cb = Class.forName(WidgetApiUtil.getOnWidgetClickCallback(a)).newInstance();
        // The stored class must be both the plug-in's OnVisionWidgetClick and the widget SDK's
        // callback base class.
        assertTrue(cb instanceof OnVisionWidgetClick && cb instanceof BaseOnWidgetClickCallback);
        // The lower-case "lhwidget" channel is accepted.
        assertEquals(0, call("{\"channel\":\"lhwidget\",\"methodId\":\"setLogin\",\"server\":\"s1\",\"roleId\":\"r1\"}").getInt("respCode"));

        // "GETCONFIG" in capitals still works, so method names are matched ignoring case. The
        // config comes back as a JSON string inside the reply, holding the values that setUp and
        // setLogin stored.
        JSONObject r = call("{\"methodId\":\"GETCONFIG\"}");
        assertEquals(ExtendCode.SUCCESS.getCode(), r.getInt("respCode"));
        JSONObject config = new JSONObject(r.getString("config"));
        assertEquals("d.example", config.getString("domain"));
        assertEquals("g1", config.getString("gameId"));
        assertEquals("s1", config.getString("server"));
        assertEquals("r1", config.getString("roleId"));
    }

    @Test
    public void initAllowsThenBanAndAllowRepliesAndSwitchProviders() throws Exception {
        // init enables the providers without waiting, so the test polls until all three are
        // enabled.
        sdk.init(code -> { });
        waitFor(() -> allProviders(PackageManager.COMPONENT_ENABLED_STATE_ENABLED));

        replies.clear();
        // The reply to banWidget arrives later, so the test waits for it and then expects every
        // provider to be disabled.
        sdk.extendFunc("{\"methodId\":\"banWidget\"}");
        waitFor(() -> !replies.isEmpty());
        assertTrue(allProviders(PackageManager.COMPONENT_ENABLED_STATE_DISABLED));
        assertEquals(0, replies.get(0).getInt("respCode"));

        replies.clear();
        // allowWidget turns all three providers back on and names itself in the reply's methodId.
        sdk.extendFunc("{\"methodId\":\"allowWidget\"}");
        waitFor(() -> !replies.isEmpty());
        assertTrue(allProviders(PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
        assertEquals("allowWidget", replies.get(0).getString("methodId"));
    }

    @Test
    public void missingKeyIsParamError() throws Exception {
        // Without a gameId, setUp replies with PARAM_ERROR and puts that code's description in
        // respMsg.
        JSONObject r = call("{\"methodId\":\"setUp\",\"domain\":\"d.example\"}");
        assertEquals(ExtendCode.PARAM_ERROR.getCode(), r.getInt("respCode"));
        assertEquals(ExtendCode.PARAM_ERROR.getDescribe(), r.getString("respMsg"));
    }

    @Test
    public void unknownOrMissingMethod() throws Exception {
        // An explicit channel, in any case, gets NO_EXIST_METHOD for an unknown method.
        assertEquals(ExtendCode.NO_EXIST_METHOD.getCode(),
                call("{\"channel\":\"LHWidget\",\"methodId\":\"nope\"}").getInt("respCode"));
        // With no channel and an unknown method there is no reply, unlike SdkExtend, which answers
        // NO_EXIST_METHOD.
        assertEquals(null, call("{\"methodId\":\"nope\"}"));
        // A request with no methodId at all still gets NO_EXIST_METHOD.
        assertEquals(ExtendCode.NO_EXIST_METHOD.getCode(), call("{\"gameId\":\"g1\"}").getInt("respCode"));
    }

    @Test
    public void otherChannelAndMalformedJsonGetNoReply() {
        // A request for the extend channel is left to that plug-in.
        assertEquals(null, call("{\"channel\":\"extend\",\"methodId\":\"setUp\",\"domain\":\"d\",\"gameId\":\"g\"}"));
        // JSON that fails to parse gets no reply.
        assertEquals(null, call("{\"channel\":\"lhwidget\",\"methodId\":"));
    }
}
