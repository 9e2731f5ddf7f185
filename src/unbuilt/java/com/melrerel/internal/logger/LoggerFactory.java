package com.melrerel.internal.logger;

import com.melrerel.MelrerelOptions;

/**
 * The LoggerFactory is a class that is responsible for setting the logger type.
 * It is used to return an instance of the logger.
 */
public class LoggerFactory{

	private static final Logger SILENT_LOGGER = new NoOpLogger();

	static {
		// The field below has no initializer, so the logger set here is kept. RELEASE applies
		// until setLevel is called again.
		setLevel(MelrerelOptions.LogLevel.RELEASE);
	}

	private static Logger logger;

	/**
	 * Determine the logger type.
	 * @param logLevel, LogLevel object
	 *            that determines which logger type to create.
	 */
	public static void setLevel(MelrerelOptions.LogLevel logLevel) {
		// Callers that already called getLogger keep the old instance, e.g. a field initialized at
		// construction.
		switch (logLevel) {
		case RELEASE:
			logger = new AndroidLogger();
			break;
		case CLIENT_DEBUG:
			logger = new DebugLogger();
			break;
		default:
			logger = new AndroidLogger();
			break;
		}
	}

	/**
	 * Returns the appropriate logger instance for users using this SDK.
	 *
	 * @return Logger object which is used to log messages.
	 */
	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Silent logger.
	 * @return the SILENT_LOGGER NoOpLogger
	 */
	public static Logger getSilentLogger() {
		return SILENT_LOGGER;
	}
}
