/*
 * Writes log lines to Android's log under a tag and header derived from whichever code called the
 * logger. Every public level method funnels into log, which walks the current thread's stack trace
 * to find the first frame outside the logger package. It turns that frame's class name into a
 * short tag and drops the call if the tag is ignored. Otherwise it builds a header of thread name,
 * file:line and method name, followed by the formatted arguments and, when one is given, the
 * exception's stack trace.
 */
package com.melrerel.internal.logger;

import android.util.Log;

import java.util.Arrays;

public class DebugLogger implements Logger {

    /**
     * Each level prefix ends in a space so that the derived tag reads as a separate word after it.
     */
    private final String DEBUG_TAG_MELREREL = "devDebugMelrerel ";
    private final String INFO_TAG_MELREREL = "devInfoMelrerel ";
    private final String WARNING_TAG_MELREREL = "devWarningMelrerel ";
    private final String ERROR_TAG_MELREREL = "devErrorMelrerel ";

    private enum LogLevel {DEBUG, INFO, WARNING, ERROR}

    /**
     * Callers whose derived tag is "di", for example a class in a package ending ".di", produce no
     * output at any level.
     */
    private static final String[] IGNORED_LOG_TAGS = new String[]{"di"};

    @Override
    public void e(Object... args) {
        log(LogLevel.ERROR, null, args);
    }

    @Override
    public void e(Throwable exception, Object... args) {
        log(LogLevel.ERROR, exception, args);
    }

    @Override
    public void d(Object... args) {
        log(LogLevel.DEBUG, null, args);
    }

    @Override
    public void d(Throwable exception, Object... args) {
        log(LogLevel.DEBUG, exception, args);
    }

    @Override
    public void i(Object... args) {
        log(LogLevel.INFO, null, args);
    }

    @Override
    public void w(Object... args) {
        log(LogLevel.WARNING, null, args);
    }

    private void log(LogLevel level, Throwable exception, Object... args) {

        // The caller frame must be found first because both the tag and the header are built from
        // it.
        StackTraceElement elem = findCallerTraceElement();
        String tag = getTag(elem);
        if (Arrays.asList(IGNORED_LOG_TAGS).contains(tag)) {
            return;
        }

        String message = logMessage(elem, exception, args);
        // The final tag is the level prefix plus the derived tag, e.g. "devDebugMelrerel model".
        switch (level) {
            case DEBUG:
                Log.d(DEBUG_TAG_MELREREL + tag, message);
                break;
            case INFO:
                Log.i(INFO_TAG_MELREREL + tag, message);
                break;
            case WARNING:
                Log.w(WARNING_TAG_MELREREL + tag, message);
                break;
            case ERROR:
                Log.e(ERROR_TAG_MELREREL + tag, message);
                break;
        }
    }

    private String logMessage(StackTraceElement traceElement, Throwable exception, Object... args) {
        StringBuilder message = createLogHeader(traceElement);

        message.append(LogUtils.buildLogString(args));

        if (exception != null)
            message.append("\n").append(LogUtils.getStackTraceAsString(exception));

        return message.toString();
    }

    /**
     * Produces for example "[main] (Device.java:120) [setAttribute()] "; the trailing space
     * separates the header from the arguments that logMessage appends.
     */
    private StringBuilder createLogHeader(StackTraceElement traceElement) {
        StringBuilder logMessage = new StringBuilder();
        String threadName = Thread.currentThread().getName();
        logMessage.append("[")
                .append(threadName)
                .append("] ")
                .append("(")
                .append(getFileAndLine(traceElement))
                .append(") [")
                .append(traceElement.getMethodName())
                .append("()")
                .append("] ");
        return logMessage;
    }

    private String getTag(StackTraceElement element) {
        String packageName = element.getClassName();
        return getTagFromPackageName(packageName);
    }

    private StackTraceElement findCallerTraceElement() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int stackOffset = calculateStackOffset(stack);
        return stack[stackOffset];
    }

    /**
     * Returns the index of the first frame after the first run of frames whose class name contains
     * the logger package name, so frames of Thread itself, of this class and of other
     * logger-package helpers are skipped. If no logger frame is followed by an outside frame, the
     * loop ends without a match and index 0 is returned.
     */
    private int calculateStackOffset(StackTraceElement[] stack) {
        String currentPackage = LogUtils.class.getPackage().getName();
        boolean wasThisClassFound = false;
        int offSetToCallerClass = 0;

        for (int i = 0; i < stack.length; i++) {
            StackTraceElement element = stack[i];
            // A substring match, so any class whose name merely contains the package string also
            // counts as part of the logger.
            boolean isCurrentClass = element.getClassName().contains(currentPackage);

            if (isCurrentClass && wasThisClassFound)
                continue;

            if (isCurrentClass) {
                wasThisClassFound = true;
            } else if (wasThisClassFound) {
                offSetToCallerClass = i;
                break;
            }
        }
        return offSetToCallerClass;
    }

    /**
     * Uses the last package segment: "com.melrerel.internal.model.Device" gives "model". If that
     * segment is "impl", the one before it is used. A name without dots is returned whole.
     */
    private String getTagFromPackageName(String packageName) {
        String[] split = packageName.split("\\.");
        String tag = packageName;
        if (split.length >= 2) {
            tag = split[split.length - 2];
            if ("impl".equals(tag) && split.length >= 3)
                tag = split[split.length - 3];
        }
        return tag;
    }

    private String getFileAndLine(StackTraceElement trace) {
        // When a frame has no file or line information, getFileName gives null and getLineNumber a
        // negative number, and both are concatenated as they are.
        return trace.getFileName() + ':' + trace.getLineNumber();
    }
}
