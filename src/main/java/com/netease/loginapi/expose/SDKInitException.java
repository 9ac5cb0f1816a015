/*
 * Checked exception carrying a message, and optionally its cause, for failures while setting up
 * the SDK.
 */
package com.netease.loginapi.expose;

/**
 * Thrown when createAPI cannot set up the SDK.
 */
public class SDKInitException extends Exception {

    public SDKInitException(String message) {
        super(message);
    }

    public SDKInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
