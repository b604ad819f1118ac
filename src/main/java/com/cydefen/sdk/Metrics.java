/*
 * Describes one metric, made of an id, an optional string value and a set of RollUpCode entries,
 * and renders it as JSON in two shapes: a computed form with MetricId and RollUps, and a raw form
 * that also carries Value.
 */
package com.cydefen.sdk;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Metrics {
    private static final String TAG = "tango.sdk.Session";
    
	private String m_metricId;
	private String m_value;
	/**
	 * A HashSet, so adding an equal roll-up twice keeps only one, and the RollUps array follows
	 * set iteration order, not insertion order.
	 */
	private Set m_rollUps;
	
	public Metrics() {
		m_rollUps = new HashSet();
	}
		
	public Metrics(String metricId) {
		m_metricId = metricId;
		m_rollUps = new HashSet();		
	}

	public Metrics(String metricId, String value) {
		m_metricId = metricId;
		m_value = value;
		m_rollUps = new HashSet();
	}
	
	public void addRollUp(RollUpCode rollUpCode) {
		m_rollUps.add(rollUpCode);
	}
	
	public JSONObject getComputedJSONObject() {
		JSONObject result = new JSONObject();
		
		try {
			result.put("MetricId", m_metricId);
			JSONArray array = new JSONArray();
			Iterator iterator = m_rollUps.iterator();
			while(iterator.hasNext()) {
				array.put(((RollUpCode)iterator.next()).getValue());
			}			
			result.put("RollUps", array);
		} catch (Exception e) {
			Log.e(TAG, "Wrong computed json object from metrics");
		}		
			
		return result;		
	}
	
	public JSONObject getRawJSONObject() {
		JSONObject result = new JSONObject();
		
		try {
			result.put("MetricId", m_metricId);
			result.put("Value", m_value);
			
			JSONArray array = new JSONArray();
			Iterator iterator = m_rollUps.iterator();
			while(iterator.hasNext()) {
				array.put(((RollUpCode)iterator.next()).getValue());
			}			
			result.put("RollUps", array);
		} catch (Exception e) {
			Log.e(TAG, "Wrong raw json object from metrics");
		}		
		
		return result;
	}
}
