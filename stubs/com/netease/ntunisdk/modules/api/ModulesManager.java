// Stand-in for the channel host's modules manager (the host is not rebuilt here); it has no
// modules to run.
package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.os.Bundle;

public class ModulesManager {
    private static final ModulesManager sInst = new ModulesManager();

    public static ModulesManager getInst() {
        return sInst;
    }

    public void init(Context ctx) {
    }

    public void onCreate(Bundle bundle) {
    }
}
