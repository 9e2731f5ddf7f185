package com.melrerel.internal.logger;

/**
* This logger will not produce any output.
* Used as the silent logger.
*/
public class DevLogger implements Logger{	
	/**
	 * Every method discards its arguments, errors and throwables included.
	 */
	@Override
	public void d(Object... msg) 	{ }
	@Override
	public void d(Throwable throwable, Object... msg) { }

	@Override
	public void i(Object... msg) { }

	@Override
	public void w(Object... msg){ }

	@Override
	public void e(Object... msg) { }
	@Override
	public void e(Throwable throwable, Object... msg) { }
}
