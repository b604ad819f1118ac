/*
 * Hands out one process-wide instance, made when the class loads, whose single CoreLogger every
 * caller shares.
 */
package com.prisatro.corefacade.coremanagement;

import com.prisatro.corefacade.logger.CoreLogger;

/**
 * Java facade of the core's services.
 */
public class CoreManager {
	private static final CoreManager s_service = new CoreManager();
	private final CoreLogger m_coreLogger = new CoreLogger();

	public static CoreManager getService() {
		return s_service;
	}

	public CoreLogger getCoreLogger() {
		return m_coreLogger;
	}
}
