/*
 * A process-wide registry with one SdkWorker thread per product name, started on demand by init
 * and looked up by getWorker.
 */
package com.netease.loginapi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the worker of each product.
 */
public class SdkProcess {

    private static final Map<String, SdkWorker> WORKERS = new HashMap<>();

    /**
     * Starts a worker for the product of config unless one is running.
     */
    public static synchronized void init(Context context, NEConfig config) {
        SdkWorker worker = WORKERS.get(config.getProduct());
        // A worker whose running flag was cleared is replaced by a new thread, since a Thread
        // cannot be started twice; a running worker is kept.
        if (worker == null || !worker.running) {
            worker = new SdkWorker(config.getProduct());
            // The flag is set before start and inside the lock, so a second init for the same
            // product sees the worker as running.
            worker.running = true;
            WORKERS.put(config.getProduct(), worker);
            worker.start();
        }
    }

    /**
     * The last worker started for the product, or null if none was.
     */
    public static synchronized SdkWorker getWorker(String product) {
        return WORKERS.get(product);
    }
}
