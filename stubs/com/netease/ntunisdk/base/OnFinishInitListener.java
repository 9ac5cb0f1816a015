// Stand-in for the channel host's init callback (the host is not rebuilt here).
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
