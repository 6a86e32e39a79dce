/*
 * Lazily created singleton wrapping a cached thread pool. execute hands each Runnable to it,
 * reusing idle threads and otherwise starting new ones with no upper bound. Threads are named
 * NetworkExcutor-1, -2 and so on, and are daemon threads, so they do not keep the JVM alive.
 */
package com.syvitia.sdk.service.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pool on which the network work of the SDK runs.
 */
public class NetworkExcutor {
    private static NetworkExcutor instance;
    private final ExecutorService executor;

    private NetworkExcutor() {
        // The factory can be called from several threads, so the counter is atomic.
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NetworkExcutor-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one pool.
     */
    public static synchronized NetworkExcutor instance() {
        if (instance == null) {
            instance = new NetworkExcutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
