package com.melrerel.internal.util;

import java.util.concurrent.ThreadFactory;

/**
 * Gives every thread it makes the same name, so the SDK's worker threads can be told apart.
 */
public class NamedThreadsFactory implements ThreadFactory {

    private final String name;

    public NamedThreadsFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
