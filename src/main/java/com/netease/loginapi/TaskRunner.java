/*
 * Runs tasks on one shared cached thread pool, which creates threads as they are needed and reuses
 * idle ones.
 */
package com.netease.loginapi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {

    // Shared by every task; idle threads end after a minute.
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void run(Runnable task) {
        EXECUTOR.execute(task);
    }
}
