/*
 * A process-wide registry of per-product SDK state. get creates an instance on first use, and
 * instances are never removed. Each instance holds its product's config, key manager, flags and
 * named capabilities.
 */
package com.netease.loginapi;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK state of one product. Instances live for the whole process.
 */
public class URSdkInstance {

    /**
     * Guarded by the synchronized get.
     */
    private static final Map<String, URSdkInstance> INSTANCES = new HashMap<>();

    // Shared by every product; set by createAPI.
    public static Context appContext;

    public NEConfig config;
    public boolean httpDnsEnabled;
    public KeyManager keyManager;
    public boolean released;
    // Kept in the order the capabilities were set up.
    public final Map<String, URSdkCapability> capabilities = new LinkedHashMap<>();

    /**
     * The instance of this product, made on first use.
     */
    public static synchronized URSdkInstance get(String product) {
        URSdkInstance instance = INSTANCES.get(product);
        if (instance == null) {
            instance = new URSdkInstance();
            INSTANCES.put(product, instance);
        }
        return instance;
    }
}
