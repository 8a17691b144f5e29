package com.qk.ad.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One worker thread for the tracking reports, so they run in the order they were queued.
 */
public class ThreadPoolUtils {
    private static final ThreadPoolUtils INSTANCE = new ThreadPoolUtils();

    /**
     * One thread over an unbounded queue keeps the reports in order. If a task throws, its thread
     * ends and a new one takes the next task.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "qk-ad-sdk-pool");
            // Daemon, so queued reports never keep the process alive.
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadPoolUtils() {
    }

    public static ThreadPoolUtils getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
