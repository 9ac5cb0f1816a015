/*
 * Keeps one shared list of weakly held Handler references.
 */
package com.netease.loginapi;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handlers whose pending work quit() removes. Weak, so a registration never keeps a handler alive.
 */
public class HandlerRegistry {

    /**
     * The list is not synchronized; get() on an entry returns null once its handler has been
     * collected.
     */
    public static final List<HandlerRef> handlers = new ArrayList<>();

    public static class HandlerRef extends WeakReference<Handler> {

        public HandlerRef(Handler handler) {
            super(handler);
        }
    }
}
