/*
 * Robolectric tests for SdkExtend, the plug-in that answers methods on the "extend" channel of
 * extendFunc. Each test builds an activity, attaches a listener that parses every reply into
 * replies, and inits the plug-in, which must report 0. The call helper clears replies, sends one
 * request and returns the first reply or null, so a null result means the plug-in stayed silent.
 * The tests cover login values, the hotspot state taken from a broadcast, the startup record and
 * network card list, unknown methods, other channels, bad JSON and the share channel.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.lhwidget.ExtendCode;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkExtendTest {
    private Activity a;
    private SdkExtend sdk;
    private final List<JSONObject> replies = new ArrayList<>();

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new SdkExtend(a);
        sdk.setExtendFuncListener(json -> {
            try {
                replies.add(new JSONObject(json));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The assertion runs inside the callback, so it only checks a callback that actually
        // arrives.
        sdk.init(code -> assertEquals(0, code));
    }

    private JSONObject call(String meta, Object... objs) {
        replies.clear();
        // With no extra objects the one-argument extendFunc is used, so both overloads are
        // exercised across the tests.
        if (objs.length == 0) {
            sdk.extendFunc(meta);
        } else {
            sdk.extendFunc(meta, objs);
        }
        return replies.isEmpty() ? null : replies.get(0);
    }

    @Test
    public void initLoginAndHotspotCall() throws Exception {
        // Before login the session is "not_login" and the uid is empty; after login both take
        // fixed values and the login listener gets 0.
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
        int[] done = {-1};
        sdk.setLoginListener(code -> done[0] = code);
        sdk.login();
        assertEquals(0, done[0]);
        assertEquals("SdkExtendSession", sdk.getLoginSession());
        assertEquals("SdkExtendUid", sdk.getLoginUid());

        // init registered the hotspot receiver
        a.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        // Runs the main looper so the broadcast reaches the receiver before the state is queried;
        // the reply then carries 13 as its result.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject r = call("{\"channel\":\"extend\",\"methodId\":\"getHotspotInfo\"}");
        assertEquals(ExtendCode.SUCCESS.getCode(), r.getInt("respCode"));
        assertEquals(13, r.getInt("result"));
        assertEquals("getHotspotInfo", r.getString("methodId"));
    }

    @Test
    public void startupRecordAndNetworkCards() throws Exception {
        // The count is read first, so the check is relative to whatever the record already held.
        int before = call("{\"methodId\":\"getStartupRecord\"}").getJSONObject("result").getInt("restartCount");
        long t = System.currentTimeMillis();
        sdk.sdkOnRestart();
        sdk.sdkOnResume();
        // The extra argument selects the varargs overload, which answers the same way.
        JSONObject rec = call("{\"methodId\":\"getStartupRecord\"}", "x").getJSONObject("result");
        assertEquals(before + 1, rec.getInt("restartCount"));
        // resumeTime is a System.currentTimeMillis value taken at or after t.
        assertTrue(rec.getLong("resumeTime") >= t);

        JSONArray cards = call("{\"methodId\":\"getNetworkCardInfo\"}").getJSONArray("result");
        List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
        // There is one entry per NetworkInterface, in the order Java lists them; only the first
        // name is compared.
        assertEquals(nis.size(), cards.length());
        assertEquals(nis.get(0).getName(), cards.getJSONObject(0).getString("name"));
    }

    @Test
    public void unknownMethodWithAndWithoutChannel() throws Exception {
        // "EXTEND" is still answered, so the channel is matched ignoring case; setUp belongs to
        // the widget plug-in and is unknown here.
        assertEquals(ExtendCode.NO_EXIST_METHOD.getCode(),
                call("{\"channel\":\"EXTEND\",\"methodId\":\"setUp\"}").getInt("respCode"));
        // Without a channel the request is still handled here and gets NO_EXIST_METHOD.
        assertEquals(ExtendCode.NO_EXIST_METHOD.getCode(), call("{\"methodId\":\"nope\"}", 1).getInt("respCode"));
    }

    @Test
    public void otherChannelAndMalformedJsonGetNoReply() {
        // A request for the lhwidget channel gets no reply from this plug-in.
        assertEquals(null, call("{\"channel\":\"lhwidget\",\"methodId\":\"getHotspotInfo\"}"));
        // the channel is not read yet when parsing fails, so no error reply
        assertEquals(null, call("{\"channel\":\"extend\",\"methodId\":"));
        // The same holds for the varargs overload.
        assertEquals(null, call("{\"channel\":\"extend\",\"methodId\":", 1));
    }

    @Test
    public void shareChannel308Only() {
        ShareInfo share = new ShareInfo();
        share.setShareChannel(308);
        // Only share channel 308 is claimed as "extend"; any other channel gives the empty string.
        assertEquals("extend", sdk.specialShareChannel(share));
        share.setShareChannel(100);
        assertEquals("", sdk.specialShareChannel(share));
    }
}
