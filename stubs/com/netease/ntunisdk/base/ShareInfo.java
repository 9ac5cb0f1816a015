// Stand-in for the channel host's share request (the host is not rebuilt here).
package com.netease.ntunisdk.base;

public class ShareInfo {
    private int shareChannel;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }
}
