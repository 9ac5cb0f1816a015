/*
 * The contract for a pluggable feature: setup receives the environment, getName gives the key it
 * is stored under, and release frees it and may throw URSCapabilityException.
 */
package com.netease.loginapi;

/**
 * A feature that callers implement and hand to NELoginAPIFactory.setup. It is stored under
 * getName() and released by destroy.
 */
public interface URSdkCapability {

    void setup(URSdkEnv env);

    String getName();

    void release() throws URSCapabilityException;

    class URSCapabilityException extends Exception {
    }
}
