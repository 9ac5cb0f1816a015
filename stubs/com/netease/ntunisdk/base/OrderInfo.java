// Stand-in for the channel host's order (the host is not rebuilt here); the plug-ins read nothing
// from it.
package com.netease.ntunisdk.base;

public class OrderInfo {
}
