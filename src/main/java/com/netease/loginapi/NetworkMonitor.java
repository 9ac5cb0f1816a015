/*
 * Holds a context and a receiver for connectivity changes; the receiver records whether the active
 * network was connected at the last broadcast it received.
 */
package com.netease.loginapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches connectivity changes. createAPI fills in the fields and registers the receiver.
 */
public class NetworkMonitor {

    public Context context;
    public ConnectivityReceiver receiver;
    public boolean registerFailed;

    /**
     * Keeps whether the device was connected at the last connectivity change.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        /**
         * Stays false until the first broadcast arrives, whatever the real network state is.
         */
        public boolean connected;

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null, which counts as
            // disconnected.
            NetworkInfo info = cm.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
        }
    }
}
