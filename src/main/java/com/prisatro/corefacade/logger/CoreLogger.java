package com.prisatro.corefacade.logger;

/**
 * The core's event logger; events go to native code.
 */
public class CoreLogger {
	public native void logUIEvent(KeyValueCollection event);
}
