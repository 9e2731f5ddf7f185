/*
 * Sends formatted messages to Logcat under the shared tag. The throwable-taking error call writes
 * two separate entries: first the message, then the formatted throwable.
 */
package com.melrerel.internal.logger;

import android.util.Log;

public class AndroidLogger implements com.melrerel.internal.logger.Logger {
	/**
	 * Debug output is dropped. Only info, warning and error reach Logcat under the Melrerel tag.
	 */
	@Override
	public void d(Object... msg) {}
	@Override
	public void d(Throwable throwable, Object... msg) {}

	@Override
	public void i(Object... msg){
		Log.i(Logger.TAG, LogFormatter.formatMessage(msg).toString());
	}

	@Override
	public void w(Object... msg) {
		Log.w(Logger.TAG, LogFormatter.formatMessage(msg).toString());
	}

	@Override
	public void e(Object... msg) {
		Log.e(Logger.TAG, LogFormatter.formatMessage(msg).toString());
	}

	@Override
	public void e(Throwable throwable, Object... msg) {
		Log.e(Logger.TAG, LogFormatter.formatMessage(msg).toString());
		Log.e(Logger.TAG, LogFormatter.formatThrowable(throwable));
	}
}
