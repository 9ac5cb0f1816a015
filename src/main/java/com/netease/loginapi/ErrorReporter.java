/*
 * Collects an error code and a message, then logs them together with the config's product and the
 * throwable.
 */
package com.netease.loginapi;

import com.netease.loginapi.util.Trace;

/**
 * Logs an SDK error through Trace; nothing is sent to a server.
 */
public class ErrorReporter {

    private final NEConfig config;
    private int code;
    public String message;

    public ErrorReporter(NEConfig config) {
        this.config = config;
    }

    public ErrorReporter setCode(int code) {
        this.code = code;
        return this;
    }

    public void report(Throwable t) {
        // config must not be null here; code defaults to 0, and message to null, when they were
        // not set.
        Trace.p(ErrorReporter.class, "code:%d, message:%s, product:%s, error:%s", code, message, config.getProduct(), t);
    }
}
