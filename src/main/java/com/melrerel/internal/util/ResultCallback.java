package com.melrerel.internal.util;

import androidx.annotation.Nullable;

/**
 * Receives the result of an asynchronous SDK operation.
 */
public interface ResultCallback<T> {
    void onResult(@Nullable T result);
}
