/*
 * Logging contract: four levels, throwable overloads for debug and error, and a shared Logcat tag.
 */
package com.melrerel.internal.logger;

public interface Logger{

	static final String TAG = "Melrerel";

	void d(Object... msg);
	void d(Throwable throwable, Object... msg);

	void i(Object... msg);

	void w(Object... msg);

	void e(Object... msg);
	void e(Throwable throwable, Object... msg);

}
