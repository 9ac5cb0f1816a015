/*
 * A background task that only logs, through Trace, that the SDK has started.
 */
package com.netease.loginapi;

import com.netease.loginapi.util.Trace;

/**
 * Run in the background once createAPI succeeded.
 */
public class StartupTask implements Runnable {

    @Override
    public void run() {
        Trace.p(StartupTask.class, "SDK started.");
    }
}
