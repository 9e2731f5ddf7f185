/*
 * Starts one background-priority HandlerThread when constructed and queues the start task on it.
 * Runnables passed to runCommand then run on that same thread, one at a time and in the order they
 * were posted, always after the start task.
 */
package com.melrerel.internal.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

public class AdapterHandlerThread {

    private final Logger logger = LoggerFactory.getDevLogger();
    private final Handler handler;
    private final Looper looper;

    public static final String threadName = "MelrerelAdapterHandler";

    public AdapterHandlerThread(Runnable startTask) {
        HandlerThread ht = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
        // Handler below never gets a null looper.
        looper = ht.getLooper();
        handler = new Handler(looper);
        // The start task goes first in the queue, ahead of anything passed to runCommand.
        handler.post(startTask);
        logger.d("HandlerThread started");
    }

    void runCommand(Runnable r) {
        handler.post(r);
    }

    public Looper getLooper() {
        return looper;
    }
}
