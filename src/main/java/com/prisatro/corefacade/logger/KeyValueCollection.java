package com.prisatro.corefacade.logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event for the core logger: key/value pairs in the order they were added.
 */
public class KeyValueCollection {
	private final Map<String, String> m_values = new LinkedHashMap<String, String>();

	public static KeyValueCollection create() {
		return new KeyValueCollection();
	}

	public void add(String key, String value) {
		m_values.put(key, value);
	}

	@Override
	public String toString() {
		return m_values.toString();
	}
}
