/*
 * Carries the outcome of one request: its id, an error code and text, and a JSON result that is
 * decoded from UTF-8 bytes only when the code equals ErrorCode.TANGO_SDK_SUCCESS.
 */
package com.cydefen.sdk;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	final private String TAG = "sdk.Response";

	int requestId;
	int errorCode;
	String errorText;
	JSONObject result;

	/**
	 * Leaves both codes at 0 and the text and result null.
	 */
	public Response() {

	}

	public Response(int requestId, int errorCode, String errorText, byte[] data) {
		Log.v(TAG, "Response(requestId=" + requestId + " errorCode=" + errorCode + " errorText='" + errorText + "')");
		this.requestId = requestId;
		this.errorCode = errorCode;
		this.errorText = errorText;
		if (this.errorCode == ErrorCode.TANGO_SDK_SUCCESS.getValue()) {
			// data must be non-null on this path; a result that is not valid JSON turns the
			// response into a TANGO_SDK_WRAPPER_INVALID_JSON error with an empty result.
			try {
				result = new JSONObject(new String(data, "UTF-8"));
			} catch (JSONException e) {
				Log.e(TAG, "Response(): failed to parse result string: " + e);
				this.errorCode = ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue();
				this.errorText = "Can't parse result string in Java wrapper";
				result = new JSONObject();
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "Response(): Un supported Encoding Exception: ");
			}
		} else {
			result = new JSONObject();
		}
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public Integer getRequestId() {
		return requestId;
	}

	public JSONObject getResult() {
		return result;
	}
}
