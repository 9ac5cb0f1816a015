/*
 * Carries the Context handed to a capability's setup.
 */
package com.netease.loginapi;

import android.content.Context;

/**
 * What a capability receives in setup.
 */
public class URSdkEnv {

    public final Context context;

    public URSdkEnv(Context context) {
        this.context = context;
    }
}
