package com.prisatro.adutil;

import android.content.Context;

import com.prisatro.util.Log;

import java.io.UnsupportedEncodingException;

public class AdUtil {
	private static final String logTag = "AdUtil";
	
	private static volatile IAdvertisingHelper s_advertisingHelper = null;
	private static volatile Context s_appContext;
	
	// --- Public interface ---
	
	/**
	 * Gets the AdvertisingID and stores in arg as C null ending string. 
	 * @param advertisingID - byte buffer with lenth enough to hold AdvertisingID null ending
	 */
	public static void getAndroidAdvertisingID(byte[] advertisingID) {
		// Until updateContext has set both fields, the buffer is left untouched.
		if (s_advertisingHelper != null && s_appContext != null) {
			try {
				String advertisingStr = s_advertisingHelper.getAndroidAdvertisingID(s_appContext);
				if (advertisingStr != null) {
					getCStr(advertisingID, advertisingStr);
				}
			} catch (Exception e) {
				Log.e(logTag, "Error getting Android AdvertisingID: ", e);
			}
		}
	}
	
	/**
	 * Remove from previous context.
	 */
	public static void removeFromPreviousContext() {
		s_appContext = null;
		s_advertisingHelper = null;
	}
	
    public static void updateContext(Context context, IAdvertisingHelper advertisingHelper) {
    	s_appContext = context;
    	s_advertisingHelper = advertisingHelper;
	}
    
    /**
     * Copies the UTF-8 bytes, truncating to data.length - 1 and always writing a 0 terminator.
     * Example: an 8-byte buffer and a 10-byte string give 7 copied bytes, then data[7] = 0.
     */
    private static void getCStr(byte[] data, String str) throws UnsupportedEncodingException {
    	byte[] strBytes = str.getBytes("UTF-8");
    	int i = 0;
    	for (; i < strBytes.length && i < data.length - 1;i++)
    		data[i] = strBytes[i];
    	data[i]=0;
    }
}
