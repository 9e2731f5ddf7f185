/*
 * Runs persistence tasks on one single-threaded executor per key, created on first use. Tasks for
 * the same key execute one at a time in submission order, while different keys can run in
 * parallel.
 */
package com.melrerel.internal.persistence.impl;

import com.melrerel.internal.persistence.PersistenceScheduler;
import com.melrerel.internal.util.PrefixNamedThreadsFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadPerKeyScheduler implements PersistenceScheduler {
    protected Map<String, ExecutorService> executorMap = new ConcurrentHashMap<>();


    @Override
    public void sendPersistenceMessage(String key, Runnable message) {
        ExecutorService executor = getExecutor(key);
        executor.submit(message);
    }

    /**
     * synchronized makes the get-then-put atomic, so two first calls for the same key cannot
     * create two executors and break that ordering.
     */
    private synchronized ExecutorService getExecutor(String key) {
        ExecutorService executor = executorMap.get(key);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new PrefixNamedThreadsFactory("Persistence"));
            executorMap.put(key, executor);
        }
        return executor;
    }
}
