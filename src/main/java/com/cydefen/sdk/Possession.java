/*
 * Holds one owned item, made of an id, a long value, a version and a last-modified string, and
 * converts it from and to JSON under the keys ItemId, Value, Version and LastModified.
 */
package com.cydefen.sdk;

import android.util.Log;

import org.json.JSONObject;

public class Possession {
    private static final String TAG = "tango.sdk.Session";
    
	private String m_itemId;
	private long m_value;
	private String m_version;
	private String m_lastModified;

	public Possession() {
	}
	
	public Possession(String itemId, long value, String version, String time) {
		m_itemId = itemId;
		m_value = value;
		m_version = version;
		m_lastModified = time;
	}
	
	/**
	 * Missing keys fall back: ItemId to "unknown", Value to 0, and Version and LastModified to
	 * "0", so a missing LastModified comes back as "0" and is written out again.
	 */
	public Possession(JSONObject jsonObject) {
		m_itemId = jsonObject.optString("ItemId", "unknown");
		m_value = jsonObject.optLong("Value");
		m_version = jsonObject.optString("Version", "0");
		m_lastModified = jsonObject.optString("LastModified", "0");
	}

	public String getItemId() {
		return m_itemId;
	}
	
	public JSONObject getJSONObject() {
		JSONObject result = new JSONObject();
		
		try {
			result.put("ItemId", m_itemId);
			// Value is written as a string, so 42 becomes "42"; optLong in the JSON constructor
			// parses such a string back into a number.
			result.put("Value", String.valueOf(m_value));
			result.put("Version", m_version);
			if(null != m_lastModified && !m_lastModified.isEmpty()) {
				result.put("LastModified", m_lastModified);
			}
		} catch (Exception e) {
			Log.e(TAG, "Wrong json object from Possession");
		}					
		
		return result;
	}
	
	public String getLastModified() {
		return m_lastModified;
	}
	
	public long getValue() {
		return m_value;
	}
	
	public String getVersion() {
		return m_version;
	}
}
