package com.melrerel.internal.logger;

/**
 * Each method joins its variadic args into one message. The Throwable overloads also log the
 * exception's stack trace.
 */
public interface Logger {

    String TAG = "Melrerel";

    /**
     * Prints a message to console at debug level.
     */
    void d(Object... args);

    /**
     * Prints a message to console at debug level.
     */
    void d(Throwable exception, Object... args);

    /**
     * Prints a message to console at info level.
     */
    void i(Object... args);

    /**
     * Prints a message to console at warn level.
     */
    void w(Object... args);

    /**
     * Prints an error message to console at error level.
     */
    void e(Object... args);

    /**
     * Prints an error message to console at error level.
     */
    void e(Throwable exception, Object... args);
}
