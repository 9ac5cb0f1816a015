/*
 * Sets up and tears down a per-product SDK instance held by URSdkInstance. createAPI checks the
 * config and stores the application context. It optionally starts HttpDNS, initializes the process
 * and key manager, and loads or removes older stored data. It then registers a connectivity
 * receiver and runs a startup task. destroy reverses this: it clears handlers through quit,
 * releases the capabilities added by setup, stops the worker and unregisters the receiver.
 * createAPI reads the HttpDNS flag only once, so setHttpDnsEnable must come before it.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.netease.httpdns.HttpDnsService;
import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;
import com.netease.mobsec.xs.NTESCSDevice;

import java.util.Collection;

@Deprecated
public class NELoginAPIFactory {
    /**
     * Used only as the log tag for the final identifier line in createAPI.
     */
    private static final String PROP_LOGIN_APIFACTORY_VALIDATION = "urs";

    /**
     * Throws SDKInitException for a null config or an empty product, a null context, or a failed
     * key check. Any other failure during setup is reported with code -15 and rethrown as
     * SDKInitException with the cause attached.
     */
    public static void createAPI(Context context, boolean loadOld, NEConfig config) throws SDKInitException {
        if (config == null || !Commons.notEmpty(config.getProduct())) {
            throw new SDKInitException("无法创建SDK[NEConfig为空]");
        }
        URSdkInstance sdkInstance = URSdkInstance.get(config.getProduct());
        if (context == null) {
            throw new SDKInitException("无法创建SDK[Context为空]");
        }
        // Requires Commons.notEmpty to pass for the product and both keys; the message shows all
        // three values.
        if (!Commons.notEmpty(config.getProduct(), config.getURSServerPublicKey(), config.getURSClientPrivateKey())) {
            throw new SDKInitException(String.format("无法创建SDK[关键参数为空 product:%s, serverPubKey:%s, clientPrivateKey:%s", config.getProduct(), config.getURSServerPublicKey(), config.getURSClientPrivateKey()));
        }
        // The application context is static and shared by every product; setup later builds its
        // environment from it.
        URSdkInstance.appContext = context.getApplicationContext();
        sdkInstance.config = config;
        try {
            if (sdkInstance.httpDnsEnabled) {
                try {
                    // Any Throwable from init, including a class that cannot be loaded, becomes
                    // SDKInitException.
                    HttpDnsService.getInstance().init(context);
                } catch (Throwable e) {
                    Trace.p(sdkInstance.getClass(), "none 'com.netease.na.httpdns:httpdns:x.x.x'");
                    throw new SDKInitException("没有加入网易httpdns");
                }
                try {
                    // A failure to clear the DNS cache is ignored and init goes on.
                    HttpDnsService.getInstance().clearDNSCache();
                } catch (Throwable ignored) {
                }
            }
            SdkProcess.init(URSdkInstance.appContext, config);
            SdkEnvironment.register(sdkInstance.config.getProduct(), context, "ursandroidcore");
            sdkInstance.keyManager = new KeyManager();
            sdkInstance.keyManager.init(config.getURSServerPublicKey());
            // true keeps the older stored data and false removes it; the four-argument createAPI
            // always passes true.
            if (loadOld) {
                config.loadOld();
            } else {
                config.removeOld();
            }
            config.encrptSPData();
            Trace.p(URSdkInstance.class, "SDK Init done.\nProduct:%s\npk:%s", config.getProduct(), config.getURSServerPublicKey());
        } catch (Throwable t) {
            ErrorReporter rp = new ErrorReporter(config).setCode(-15);
            rp.message = t.getMessage();
            rp.report(t);
            // SDKInitException is rethrown unchanged; anything else is wrapped with the original
            // as cause.
            if (t instanceof SDKInitException) {
                throw (SDKInitException) t;
            }
            throw new SDKInitException("Sdk init failed:" + t.getMessage(), t);
        }
        // Cleared only after the core setup has succeeded.
        sdkInstance.released = false;
        SdkManager sdkManager = SdkManager.getInstance();
        // Watch connectivity changes; any failure here is ignored
        try {
            NetworkMonitor networkMonitor = sdkManager.networkMonitor;
            networkMonitor.context = context;
            networkMonitor.receiver = networkMonitor.new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            try {
                context.registerReceiver(networkMonitor.receiver, filter);
            } catch (Exception e) {
                // Marking the failure and clearing receiver means destroy will not try to
                // unregister it.
                networkMonitor.registerFailed = true;
                networkMonitor.receiver = null;
            }
            TaskRunner.run(new StartupTask());
        } catch (Throwable ignored) {
        }
        // Device setup runs only when the config carries no device id.
        if (config.getDeviceId() == null) {
            NTESCSDevice.get().init(context, "YOUR_NTESCS_APP_KEY");
        }
        Log.e(PROP_LOGIN_APIFACTORY_VALIDATION, "git commit = ae0ca76b");
    }

    /**
     * Clears pending handler work, then releases every capability and ignores release errors. Then
     * it stops the worker if it is running, unregisters the connectivity receiver and marks the
     * instance released.
     */
    public static void destroy(String product) {
        // quit clears every registered handler, not only those of this product.
        quit();
        URSdkInstance ins = URSdkInstance.get(product);
        Collection<URSdkCapability> values = ins.capabilities.values();
        for (URSdkCapability capability : values) {
            try {
                capability.release();
            } catch (URSdkCapability.URSCapabilityException e) {
            }
        }
        SdkWorker worker = SdkProcess.getWorker(product);
        if (worker != null && worker.running) {
            // Sends a stop signal on the command queue and a stop line on the message queue.
            // Setting running to false keeps a repeated destroy from sending them again.
            worker.commandQueue.offer(SdkWorker.STOP_SIGNAL);
            StringBuilder sb = new StringBuilder();
            String name = SdkProcess.class.getName();
            sb.append("\r\n").append(name).append(name.hashCode()).append("CMD_STOP \r\n");
            worker.messageQueue.offer(sb.toString());
            worker.running = false;
        }
        NetworkMonitor networkMonitor = SdkManager.getInstance().networkMonitor;
        if (networkMonitor.receiver != null) {
            // As with registering, a failure here is ignored
            try {
                networkMonitor.context.unregisterReceiver(networkMonitor.receiver);
            } catch (Exception ignored) {
            }
            networkMonitor.receiver = null;
            networkMonitor.context = null;
        }
        ins.released = true;
    }

    /**
     * Unchecked cast: a wrong T shows up as ClassCastException where the caller assigns the
     * result.
     */
    public static <T> T getCapability(String product, String name) {
        return (T) URSdkInstance.get(product).capabilities.get(name);
    }

    /**
     * Removes pending callbacks and messages from each registered handler whose reference still
     * resolves, then empties the registry.
     */
    public static void quit() {
        for (HandlerRegistry.HandlerRef handlerRef : HandlerRegistry.handlers) {
            Handler handler = handlerRef.get();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        HandlerRegistry.handlers.clear();
    }

    /**
     * Only createAPI reads this flag, so changing it after init has no effect on HttpDNS setup.
     */
    public static void setHttpDnsEnable(String product, boolean enable) {
        URSdkInstance.get(product).httpDnsEnabled = enable;
    }

    /**
     * Builds the capability's environment from the static appContext, so createAPI must have run
     * first. A null capability is ignored.
     */
    public static void setup(String product, URSdkCapability newCapability) {
        URSdkInstance sdkInstance = URSdkInstance.get(product);
        URSdkEnv env = new URSdkEnv(URSdkInstance.appContext);
        if (newCapability != null) {
            newCapability.setup(env);
            sdkInstance.capabilities.put(newCapability.getName(), newCapability);
        }
    }

    /**
     * Builds a config from the product and the two keys, then runs the full createAPI with older
     * data kept.
     */
    public static void createAPI(Context context, String product, String ursServerPublicKey, String ursClientPrivateKey) throws SDKInitException {
        NEConfig config = new NEConfig.NEConfigBuilder().product(product).ursServerPublicKey(ursServerPublicKey).ursClientPrivateKey(ursClientPrivateKey).build();
        createAPI(context, true, config);
    }
}
