/*
 * Process-wide singleton whose two executors share one daemon thread factory. Download and HTTP
 * work go to the cached pool, and TaskBase work goes to the single-thread executor.
 */
package com.cymevo.m.ctthread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One single-thread executor for ordered work, a cached pool for other background work, and the
 * main-thread handler. The worker threads are daemons, so they never keep the process alive.
 */
public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();

    private final ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Every worker gets the same name, so thread dumps cannot tell them apart by name.
            Thread thread = new Thread(runnable, "ThreadManager");
            thread.setDaemon(true);
            return thread;
        }
    };
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(threadFactory);
    /**
     * Creates threads on demand and reuses idle ones, so concurrent jobs are not queued behind
     * each other.
     */
    private final ExecutorService cachedExecutor = Executors.newCachedThreadPool(threadFactory);

    public static ThreadManager getInstance() {
        return instance;
    }

    /**
     * Tasks run one after another, in the order they were added.
     */
    public void addTaskToSingleThreadExecutor(TaskBase task) {
        singleThreadExecutor.execute(task);
    }

    public void execute(Runnable runnable) {
        cachedExecutor.execute(runnable);
    }

    public Handler getMainThreadHandler() {
        // Builds a new Handler on each call; whatever is posted to it runs on the main thread.
        return new Handler(Looper.getMainLooper());
    }
}
