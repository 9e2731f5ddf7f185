/*
 * Writes every level to Logcat. The tag is a level prefix plus a short name taken from the
 * caller's package. The message is headed by the caller's thread, file:line and method. Each
 * public method funnels into log, which walks the current stack to the first frame past this
 * package and drops callers whose short name is ignored. It then builds the message and picks the
 * Log call by level.
 */
package com.melrerel.internal.logger;

import android.util.Log;

import java.util.Arrays;

/**
 * DebugLogger is a simple logger that is used to log messages.
 */
public class DebugLogger implements Logger{
	private final String debugPrefix = "devDebugMelrerel ";
	private final String infoPrefix = "devInfoMelrerel ";
	private final String warningPrefix = "devWarningMelrerel ";
	private final String errorPrefix = "devErrorMelrerel ";

	/**
	 * Matched against the simplified caller name, so any class in a package ending in "di" is
	 * silenced.
	 */
	private static final String[] ignoredTags = new String[] { "di" };

	private enum LogLevel {
		DEBUG, INFO, WARNING, ERROR
	}

	@Override
	public void e(Object... msg) {
		log(LogLevel.ERROR, null, msg);
	}

	@Override
	public void e(Throwable t, Object... msg) {
		log(LogLevel.ERROR, t, msg);
	}

	@Override
	public void d(Object... msg) {
		log(LogLevel.DEBUG, null, msg);
	}

	@Override
	public void d(Throwable t, Object... msg) {
		log(LogLevel.DEBUG, t, msg);
	}

	@Override
	public void i(Object... msg) {
		log(LogLevel.INFO, null, msg);
	}

	@Override
	public void w(Object... msg) {
		log(LogLevel.WARNING, null, msg);
	}

	private void log(LogLevel level, Throwable throwable, Object... msg) {
		// One frame is looked up and reused so that the tag and the header describe the same
		// caller.
		StackTraceElement element = findCallerElement();
		String ownerClass = getCallerClassName(element);

		if (Arrays.asList(ignoredTags).contains(ownerClass)) {
			return;
		}

		String message = buildMessage(element, throwable, msg);

		// All four levels have a case, so no default is needed.
		switch (level) {
		case DEBUG:
			Log.d(debugPrefix + ownerClass, message);
			break;

		case INFO:
			Log.i(infoPrefix + ownerClass, message);
			break;

		case WARNING:
			Log.w(warningPrefix + ownerClass, message);
			break;

		case ERROR:
			Log.e(errorPrefix + ownerClass, message);
			break;
		}
	}

	private String buildMessage(StackTraceElement element, Throwable t,
			Object... msg) {
		StringBuilder messageBuilder = buildHeader(element);
		messageBuilder.append(LogFormatter.formatMessage(msg));

		if (t != null) {
			// The throwable goes on following lines of the same Logcat entry.
			messageBuilder.append("\n").append(LogFormatter.formatThrowable(t));
		}
		return messageBuilder.toString();
	}

	private StringBuilder buildHeader(StackTraceElement element) {
		StringBuilder header = new StringBuilder();
		String threadName = Thread.currentThread().getName();
		// Example header: "[main] (Foo.java:42) [onCreate()] ".
		header.append("[").append(threadName).append("] ");
		header.append("(").append(formatLocation(element)).append(") ");
		header.append("[").append(element.getMethodName()).append("()")
				.append("] ");

		return header;
	}

	private String getCallerClassName(StackTraceElement element) {
		String className = element.getClassName();
		return simplifyClassName(className);
	}

	private StackTraceElement findCallerElement() {
		StackTraceElement[] stackTrace = Thread.currentThread()
				.getStackTrace();

		int callerIndex = findCallerIndex(stackTrace);

		return stackTrace[callerIndex];
	}

	// index of the first stack frame outside the logger package, after the logger frames
	private int findCallerIndex(StackTraceElement[] stackTrace) {
		// Taken from LogFormatter, so any class whose name contains this package string counts as
		// a logger frame.
		String packageName = LogFormatter.class.getPackage().getName();
		int ownerClassCalls = 0;

		boolean isOwnerClass;
		for (int i = 0; i < stackTrace.length; i++) {
			String className = stackTrace[i].getClassName();
			isOwnerClass = className.contains(packageName);

			// The counter only ever reaches 1. Frames such as Thread.getStackTrace that come
			// before the first logger frame are passed over.
			if (isOwnerClass && ownerClassCalls == 0) {
				ownerClassCalls++;
			} else if (ownerClassCalls != 0 && !isOwnerClass) {
				// With Thread.getStackTrace, then DebugLogger frames, then an app class, this
				// returns the app frame's index.
				return i;
			}
		}
		// If no logger frame is found, or none follows it, index 0 is treated as the caller.
		return 0;
	}

	/**
	 * Returns the package segment before the class.
	 * "com.melrerel.internal.lifecycle.ForegroundSessionTracker" gives "lifecycle", and
	 * "a.b.impl.Foo" gives "b". A name without dots is returned unchanged.
	 */
	private String simplifyClassName(String className) {
		String[] names = className.split("\\.");
		if (names.length >= 2) {
			int lastIndex = names.length - 2;
			className = names[lastIndex];

			if ("impl".equals(className) && names.length >= 3) {
				lastIndex = names.length - 3;
				className = names[lastIndex];
			}
		}
		return className;
	}

	private String formatLocation(StackTraceElement element) {
		// A null file name or a negative line number shows as-is, e.g. "null:-1".
		return element.getFileName() + ':' + element.getLineNumber();
	}
}
