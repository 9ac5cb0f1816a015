// Stand-in for the outside httpdns SDK, which this build does not include. It has only the
// members NELoginAPIFactory calls and makes no network calls.
package com.netease.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpDnsService {

    private static final HttpDnsService INSTANCE = new HttpDnsService();

    public Context context;
    // Host name to address.
    public final Map<String, String> cache = new HashMap<>();

    public static HttpDnsService getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void clearDNSCache() {
        cache.clear();
    }
}
