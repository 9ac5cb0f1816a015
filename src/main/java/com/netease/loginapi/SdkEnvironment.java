/*
 * Keeps a process-wide map from each product name to the set of module names registered for it.
 */
package com.netease.loginapi;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Records which modules are set up for each product.
 */
public class SdkEnvironment {

    private static final Map<String, Set<String>> MODULES = new HashMap<>();

    /**
     * synchronized guards the shared map; registering the same module twice leaves a single entry.
     */
    public static synchronized void register(String product, Context context, String module) {
        Set<String> modules = MODULES.get(product);
        if (modules == null) {
            modules = new HashSet<>();
            MODULES.put(product, modules);
        }
        modules.add(module);
    }
}
