package com.melrerel.internal.logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text helpers shared by the loggers.
 */
public class LogUtils {

    /**
     * Joins the arguments with single spaces; a null argument prints as "null".
     */
    public static StringBuilder buildLogString(Object... args) {
        StringBuilder builder = new StringBuilder();
        if (args == null)
            return builder;
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                builder.append(' ');
            builder.append(args[i]);
        }
        return builder;
    }

    public static String getStackTraceAsString(Throwable throwable) {
        if (throwable == null)
            return "";
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
