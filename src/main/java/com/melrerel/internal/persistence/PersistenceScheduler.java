package com.melrerel.internal.persistence;

/**
 * Runs persistence work for a key; work for one key runs in the order it was sent.
 */
public interface PersistenceScheduler {
    void sendPersistenceMessage(String key, Runnable message);
}
