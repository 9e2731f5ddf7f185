/*
 * Holds the process-wide logger that getLogger hands out. The static block sets it to the release
 * logger, so getLogger does not return null before setLogLevel is first called; setLogLevel
 * replaces it, while the dev logger stays fixed.
 */
package com.melrerel.internal.logger;

import com.melrerel.MelrerelOptions;

public class LoggerFactory {

    private static Logger logger;
    private static final Logger devLogger = new DevLogger();

    static {
        setLogLevel(MelrerelOptions.LogLevel.RELEASE);
    }

    /**
     * Any level other than CLIENT_DEBUG selects the release logger, and loggers fetched earlier
     * are not swapped out.
     */
    public static void setLogLevel(MelrerelOptions.LogLevel logLevel) {
        switch (logLevel) {
            case CLIENT_DEBUG:
                logger = new DebugLogger();
                break;
            case RELEASE:
            default:
                logger = new ReleaseLogger();
        }
    }

    public static Logger getLogger() {
        return logger;
    }

    public static Logger getDevLogger() {
        return devLogger;
    }
}
