package com.melrerel.internal.logger;

import android.util.Log;

/**
 * Logs everything under the single tag "Melrerel" with no caller header. Debug calls are discarded.
 */
public class ReleaseLogger implements Logger {

    @Override
    public void d(Object... args) {
        //Not needed
    }

    @Override
    public void d(Throwable exception, Object... args) {
        //Not needed
    }

    @Override
    public void i(Object... args) {
        Log.i(TAG, LogUtils.buildLogString(args).toString());
    }

    @Override
    public void w(Object... args) {
        Log.w(TAG, LogUtils.buildLogString(args).toString());
    }

    @Override
    public void e(Object... args) {
        Log.e(TAG, LogUtils.buildLogString(args).toString());
    }

    @Override
    public void e(Throwable exception, Object... args) {
        Log.e(TAG, LogUtils.buildLogString(args).toString());
        // The stack trace goes out as a second, separate entry after the message.
        Log.e(TAG, LogUtils.getStackTraceAsString(exception));
    }
}
