// Stand-in for the channel host's module log switch (the host is not rebuilt here).
package com.netease.ntunisdk.modules.base.utils;

public class LogModule {
    public static boolean isDebug = false;
}
