package com.melrerel.internal.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread it makes with the prefix and a running number: "Persistence-1", "Persistence-2"...
 */
public class PrefixNamedThreadsFactory implements ThreadFactory {

    private static final AtomicInteger counter = new AtomicInteger();
    private final String prefix;

    public PrefixNamedThreadsFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, prefix + "-" + counter.incrementAndGet());
    }
}
