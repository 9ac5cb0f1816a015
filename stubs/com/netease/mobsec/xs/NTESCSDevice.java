// Stand-in for the outside device-security SDK, which this build does not include. It has only
// the members NELoginAPIFactory calls and only keeps what init receives.
package com.netease.mobsec.xs;

import android.content.Context;

public class NTESCSDevice {

    private static final NTESCSDevice INSTANCE = new NTESCSDevice();

    private Context context;
    private String appKey;

    public static NTESCSDevice get() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }
}
