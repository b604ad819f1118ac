/*
 * Parses a JSON string once, in the constructor, into a result type plus two string maps of sdk
 * and user parameters, and can write the type and the sdk parameters back out as JSON. The type
 * travels as an enum ordinal, so the constructor indexes HandleUrlResultType.values() and
 * toJSONString writes ordinal(). Until parsing sets it, the type stays HANDLE_URL_RESULT_ERROR.
 */
package com.cydefen.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleUrlResult {
    private static final String TAG = "tango.sdk.Session";
    
	private HandleUrlResultType handleUrlResultType = HandleUrlResultType.HANDLE_URL_RESULT_ERROR;
	private Map sdkParameters = new HashMap();
	private Map userParameters = new HashMap();

	private static String keyHandleUrlType = "handle_url_result_type";
	private static String keySdkParameters = "sdk_parameters";
	private static String keyUserParameters = "user_parameters";
	
	public HandleUrlResult (String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A negative or too-large ordinal throws IndexOutOfBoundsException, which the first
			// catch turns back into the ERROR type before any parameters are read.
			handleUrlResultType = HandleUrlResultType.values()[jsonObject.getInt(keyHandleUrlType)];
			
			JSONObject sdkParams = jsonObject.getJSONObject(keySdkParameters);
			for (Iterator iter = sdkParams.keys(); iter.hasNext(); ) {
				String key = (String)iter.next();
				sdkParameters.put(key, sdkParams.getString(key));
			}

			JSONObject userParams = jsonObject.getJSONObject(keyUserParameters);
			for (Iterator iter = userParams.keys(); iter.hasNext(); ) {
				String key = (String)iter.next();
				userParameters.put(key, userParams.getString(key));
			}
		} catch (IndexOutOfBoundsException e) {
			handleUrlResultType = HandleUrlResultType.HANDLE_URL_RESULT_ERROR;
			Log.e(TAG, "Tango cannot handle specified url type : " + jsonString);
		} catch (JSONException e) {
			// The type is not reset here, so JSON with a valid type but no sdk_parameters keeps
			// the parsed type along with empty maps.
			Log.e(TAG, "Cannot parse the json result : " + jsonString);
		}
	}
	
	public HandleUrlResultType getHandleUrlResultType() {
		return handleUrlResultType;
	}
	
	public Map getSdkParameters() {
		return sdkParameters;
	}
	
	public Map getUserParameters() {
		return userParameters;
	}
	
	public String toJSONString() {
		String result = "";

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(keyHandleUrlType, handleUrlResultType.ordinal());
			jsonObject.put(keySdkParameters, new JSONObject(sdkParameters));
			result = jsonObject.toString();
		} catch (JSONException e) {
		}

		return result;
	}
}
