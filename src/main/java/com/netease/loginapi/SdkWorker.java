/*
 * A daemon thread that takes Runnables from commandQueue and runs them one at a time in arrival
 * order. It ends when it takes STOP_SIGNAL or is interrupted.
 */
package com.netease.loginapi;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The background thread of one product. It runs the commands in order until it takes
 * STOP_SIGNAL. running is set by SdkProcess and cleared by destroy, not by the thread.
 */
public class SdkWorker extends Thread {

    /**
     * Compared by identity, so only this object stops the loop; the loop exits before calling its
     * run.
     */
    public static final Runnable STOP_SIGNAL = new Runnable() {
        @Override
        public void run() {
        }
    };

    public boolean running;
    public final BlockingQueue<Runnable> commandQueue = new LinkedBlockingQueue<>();
    // Text messages addressed to this worker.
    public final BlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();

    public SdkWorker(String product) {
        super("SdkWorker-" + product);
        // A daemon thread, so an idle worker blocked in take does not keep the JVM from exiting.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            Runnable command;
            // take blocks while the queue is empty; commands queued after STOP_SIGNAL are never
            // run.
            while ((command = commandQueue.take()) != STOP_SIGNAL) {
                // An exception thrown by a command leaves run and ends the thread.
                command.run();
            }
        } catch (InterruptedException ignored) {
        }
    }
}
