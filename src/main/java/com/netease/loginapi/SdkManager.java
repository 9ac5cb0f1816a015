/*
 * A lazily created, process-wide singleton that holds the shared NetworkMonitor.
 */
package com.netease.loginapi;

public class SdkManager {

    private static SdkManager instance;

    public final NetworkMonitor networkMonitor = new NetworkMonitor();

    /**
     * synchronized, so concurrent first calls all get the same instance.
     */
    public static synchronized SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }
}
