/*
 * Keeps the latest Wi-Fi access point state taken from the system broadcast, so it can be read at
 * any time. registerReceiver must run before any state is recorded. Each call adds another
 * receiver that writes the same field.
 */
package com.netease.ntunisdk.extend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * 热点状态，记录最近一次广播的状态
 */
public class HotspotInfo {
    private static final String TAG = "HotspotInfo";
    private static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    private static final HotspotInfo sInstance = new HotspotInfo();

    // -1 until the first broadcast arrives
    private int state = -1;

    public static HotspotInfo getInstance() {
        return sInstance;
    }

    public void registerReceiver(Context ctx) {
        // The application context keeps the receiver past the activity.
        ctx.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra sets the state back to -1.
                state = intent.getIntExtra(EXTRA_WIFI_AP_STATE, -1);
                UniSdkUtils.d(TAG, "hotspot state: " + state);
            }
        }, new IntentFilter(ACTION_WIFI_AP_STATE_CHANGED));
    }

    public int getState() {
        return state;
    }
}
