/*
 * Reports device, locale, network and identity facts, mostly by writing them as 0-terminated UTF-8
 * strings into caller-supplied byte buffers through getCStr. Every method that needs a Context
 * reads the shared s_appContext, so updateContext must run before them, and
 * removeFromPreviousContext makes them fail until it runs again. Buffer getters catch their own
 * exceptions and then leave the buffer as it was, while the screen getters return 0. getDevID
 * tries three identity sources in turn, the telephony device ID, the build serial and the secure
 * Android ID, and stops at the first one that writes a non-empty string.
 */
package com.prisatro.iphelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prisatro.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class IpHelper {
    private static String              logTag             = "IPHELPER";

    /**
     * Null until updateContext runs; while null, methods that do not catch Exception throw
     * NullPointerException, and the others log and return 0 or leave the buffer unchanged.
     */
    private static Context             s_appContext;

    private static final boolean       TANGO_ALLOW_LINKING       = false;

    public static void removeFromPreviousContext() {
    	s_appContext = null;
    }

    public static void updateContext(Context appContext) {
    	Log.e(logTag, "updateContext " + appContext);
    	s_appContext = appContext;
    }

    public static boolean isSmartPhone() {
        // Masks screenLayout down to its size bits; e.g. a normal-size screen gives
        // SCREENLAYOUT_SIZE_NORMAL and counts as a smartphone, while large, xlarge or any other
        // value leaves the result false.
        int screenSize = s_appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isSmartPhone = false;

        switch(screenSize) {
        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            isSmartPhone = true;
            break;

        case Configuration.SCREENLAYOUT_SIZE_LARGE:
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            // FIXME: Need to check other things as well before calling it a tablet
            isSmartPhone = false;
            break;
        }
        return isSmartPhone;
    }

    /**
     * Reads densityDpi from the default display's metrics; any exception, including a null
     * context, is logged and reported as 0.
     */
    public static int getDpi() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) s_appContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.densityDpi;
        } catch (Exception e) {
            Log.e(logTag, e.toString());
            return 0;
        }
    }

    /**
     * Pixel height from the application resources' display metrics, or 0 on failure;
     * getScreenWidth below does the same for width.
     */
    public static int getScreenHeight() {
    	try {
    		return s_appContext.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    	} catch (Exception e) {
    		Log.e(logTag, e.toString());
    		return 0;
    	}
    }

    public static int getScreenWidth() {
    	try {
    		return s_appContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    	} catch (Exception e) {
    		Log.e(logTag, e.toString());
    		return 0;
    	}
    }

    /**
     * Inverse of getCStr: decodes UTF-8 bytes up to the first 0 byte, or the whole array if there
     * is none; e.g. {'a','b',0,'x'} gives "ab".
     */
    private static String getString(byte[] buffer) throws UnsupportedEncodingException {
        int len = 0;
        while (len < buffer.length && buffer[len] != 0)
            len++;
        return new String(buffer, 0, len, "UTF-8");
    }

    /**
     * Copies str's UTF-8 bytes into buffer, truncated to buffer.length-1 bytes so the terminating
     * 0 always fits; e.g. "en_US" into a 4-byte buffer stores 'e','n','_',0. A zero-length buffer
     * throws ArrayIndexOutOfBoundsException when the terminator is written.
     */
    private static void getCStr(byte[] buffer, String str) throws UnsupportedEncodingException {
        byte[] strBytes = str.getBytes("UTF-8");
        int len;
        int i = 0;
        for (len = strBytes.length; i<len && i<buffer.length-1; i++)
            buffer[i] = strBytes[i];
        buffer[i] = 0; //set string terminator 
    }


    public static void getLocale(byte[] buffer) {
        try {
            // Language and country joined by an underscore, e.g. "en_US"; a locale with no country
            // gives "en_".
            getCStr(buffer, Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void getLanguageCode(byte[] buffer) {
        try {
            getCStr(buffer, Locale.getDefault().getLanguage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when some activity handles ACTION_CALL for a tel: URI and the TelephonyManager
     * reports a phone type other than NONE; each test is ANDed into flag.
     */
    public static boolean isTelephonyCapable() {
        boolean flag = true;

        TelephonyManager tm = (TelephonyManager)s_appContext.getSystemService(Context.TELEPHONY_SERVICE);
        PackageManager packageManager = s_appContext.getPackageManager();
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"));
        List<ResolveInfo> list = packageManager.queryIntentActivities(dialIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        flag &= list.isEmpty() == false;

        flag &= tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return flag;
    }
    /**
     * True when at least one activity can handle ACTION_SENDTO with an smsto: URI; telephony
     * hardware is not checked here.
     */
    public static boolean isSMSCapable() {
        boolean flag = true;

        PackageManager packageManager = s_appContext.getPackageManager();
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        List<ResolveInfo> list = packageManager.queryIntentActivities(smsIntent, PackageManager.MATCH_DEFAULT_ONLY);
        flag &= list.isEmpty() == false;

        return flag;
    }

    /**
     * Returns true without consulting isTelephonyCapable or isSMSCapable.
     */
    public static boolean isTelephonyAndSMSCapable() {
        return true;
    }

    public static boolean needPersistentConnection() {
        // Platform level 7 and below get true; every higher level gets false.
        if (Build.VERSION.SDK_INT <= 7) { // Android 2.1
            return true;
        } else {
            return false;
        }
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
    
    /**
     * Packs the 4-byte raw addresses of non-loopback IPv4 addresses from all interfaces back to
     * back into array and returns how many were written. Capacity is array.length/4 addresses,
     * e.g. an 8-byte array stops after the second address. A SocketException is logged and the
     * count so far is returned.
     */
    public static int getLocalIpv4Address(byte[] array){
    	int count = 0;
    	try {
    		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	    	while (en.hasMoreElements()){
    	         Enumeration<InetAddress> ip=en.nextElement().getInetAddresses();
     			while(ip.hasMoreElements()) {
     				InetAddress curIP = ip.nextElement();
     				// only non-loopback IPv4 addresses, 4 bytes each
     				if (!curIP.isLoopbackAddress() && curIP.getAddress().length==4 ) {
     					array[count*4+0] = curIP.getAddress()[0];
     					array[count*4+1] = curIP.getAddress()[1];
     					array[count*4+2] = curIP.getAddress()[2];
     					array[count*4+3] = curIP.getAddress()[3];
     					count++;
     					// Stops once the array is full, so the next address cannot index past its
     					// end.
     					if(count >= array.length / 4)
     						return count;
     				}
     				
     			}
	    	}                        
    	} 
    	catch (SocketException e) {
    		Log.e(logTag, e.toString());
		}
    	return count;
    }
    
    /**
     * Fills a fresh, zero-filled 256-byte buffer through getDevID, trims it at the terminator and
     * Base64-encodes the bytes without line breaks; any exception yields null.
     */
    public static String getDevIDBase64() {
        try {
            byte[] devID = new byte[256];
            getDevID(devID);
            return Base64.encodeToString(getString(devID).getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(logTag, "Error performing getString: ", e);

            return null;
        }
    }
    
    public static void getAndroidDeviceID(byte[] id) {
        Log.v(logTag, "getAndroidDeviceID");
        TelephonyManager telephonyManager = (TelephonyManager)
				s_appContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The buffer is left untouched when the ID is null, empty, or "0", or when the app may not
		// read it (SecurityException on recent platform levels).
		try {
			if (telephonyManager != null && telephonyManager.getDeviceId() != null)
			{
				String devID = telephonyManager.getDeviceId();
				// The string "0" is rejected like an empty ID, so the buffer stays untouched and
				// getDevID moves on to its next source.
				if (devID!=null && (devID.length() > 0) && !("0".equals(devID)) ) {
		            try {
		                getCStr(id, devID);
		            } catch (Exception e) {
		                Log.e(logTag, "Error performing getCStr: ", e);
		            } 			
				}
			}
		} catch (SecurityException e) {
			Log.e(logTag, "Not allowed to read the telephony device ID: ", e);
		}
	}
    
    /**
     * Copies Settings.Secure.ANDROID_ID into id; if it is null, empty or cannot be copied, the
     * buffer is left as it was and an error is logged.
     */
    public static void getAndroidID(byte[] id) {
        Log.v(logTag, "getAndroidID");
        String androidID = Settings.Secure.getString(s_appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID!=null && androidID.length() > 0) {
            try {
                getCStr(id, androidID);
                // Returning here skips the error log below, which runs both for an empty ID and
                // for a failed copy.
                return;
            } catch (Exception e) {
                Log.e(logTag, "Error performing getCStr: ", e);
            } 
        }
        Log.e(logTag, "Unable to retrieve a valid Android id");
    }

    /**
     * Each later source is tried only if the earlier ones left the buffer empty. Emptiness is
     * judged by deviceID[0] being 0, so the caller must pass a buffer whose first byte is 0.
     */
    public static void getDevID(byte[] deviceID) {
        Log.v(logTag, "getDevID");

        int ver = Build.VERSION.SDK_INT;
        
        getAndroidDeviceID(deviceID);
    	if (deviceID[0] == 0){
            // The serial lookup is tried only from level 9; below that the Android ID is used
            // directly.
            if (ver >= 9) { // use serial number
                // Use android.os.Build first
                Field field;
                try {
                    // Build.SERIAL is read by reflection, so a missing field is caught below and
                    // falls through to the Android ID; the argument to get is ignored because the
                    // field is static.
                    Class buildClass = Class.forName("android.os.Build");
                    field = buildClass.getField("SERIAL");
                    String serial = (String) field.get(field);
                    // Recent platform levels report the placeholder "unknown", which is no device ID.
                    if (serial!=null && serial.length() > 0 && !Build.UNKNOWN.equals(serial)) {
                        try {
                            getCStr(deviceID, serial);
                            return;
                        } catch (Exception e) {
                            Log.e(logTag, "Error performing getCStr: ", e);
                        } 
                    }
	            
                } catch (Exception e) {
                    Log.e(logTag, "Unable to get build serial information");
                }
            }
            
            // Reached when the serial is unavailable, rejected or could not be copied.
            getAndroidID(deviceID);
    	}
    }

    /**
     * Writes the SIM operator string when the SIM is ready, or an empty string otherwise; a null
     * operator leaves the buffer untouched.
     */
    public static void getCarrierInfo(byte[] carrierInfo) {
        TelephonyManager tm = null;
        String code = null;
        String mnc = null;
        try {
            tm = (TelephonyManager) s_appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                code = tm.getSimOperator();

                if (code != null) {
                    // Joining the first three characters with the rest gives back code unchanged;
                    // a code shorter than three characters throws StringIndexOutOfBoundsException,
                    // which is caught below.
                    mnc = code.substring(0, 3);
                    mnc += code.substring(3);
                    getCStr(carrierInfo, mnc);
                }
            } else {
                getCStr(carrierInfo, "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void getOsVersion(byte[] buffer) {
        String version = Build.VERSION.RELEASE;
        try {            
            getCStr(buffer, version);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void getDevName(byte[] buffer) {

        // Model and product joined by an underscore, e.g. model "X1" and product "x1abc" give
        // "X1_x1abc".
        String devName = Build.MODEL + "_" + Build.PRODUCT;
        try {
            getCStr(buffer, devName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the Wi-Fi MAC string only when it is non-empty; a missing WifiManager, missing
     * connection info or empty address leaves the buffer unchanged.
     */
    public static void getMACAddr(byte[] buffer) {
        Log.v(logTag, "getMACAddr");
        WifiManager wifiMan = (WifiManager) s_appContext.getSystemService(
                Context.WIFI_SERVICE);
        if (wifiMan != null && wifiMan.getConnectionInfo() != null ) {
            // a NullPointerException while reading the MAC address is ignored
        	String mac = "";
            try {
				mac = wifiMan.getConnectionInfo().getMacAddress();
			} catch (NullPointerException npe_ex) {
			}
			
            if (!TextUtils.isEmpty(mac)) {
                try {
                    getCStr(buffer, mac);                    	
                } catch (Exception e) {
                    Log.e(logTag, "Error performing getCStr: ", e);
                }
            }
        }
    }    
    
    //get Device's Locale Country code
    public static void getLocaleCountryCode(byte[] buffer) {
        try {
            // Uppercasing with Locale.US keeps the result independent of the device's own case
            // rules.
            getCStr(buffer, Locale.getDefault().getCountry().toUpperCase(Locale.US));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    

    //get SIM's Country code
    public static void getSIMCountryCode(byte[] buffer) {
        try {
            TelephonyManager tm = (TelephonyManager)
                s_appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or null ISO string throws inside the try and leaves the
            // buffer unchanged, while an empty ISO writes an empty string.
            getCStr(buffer, tm.getSimCountryIso().toUpperCase(Locale.US));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    

    //get Network(carrier)'s Country code
    public static void getNetworkCountryCode(byte[] buffer) {
        try {
            TelephonyManager tm = (TelephonyManager)
                s_appContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Same handling as the SIM country code, using the registered network's ISO instead.
            getCStr(buffer, tm.getNetworkCountryIso().toUpperCase(Locale.US));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    

    /**
     * From level 17 the default user agent comes from WebSettings without any view; older levels
     * build a throwaway WebView on s_appContext and read its settings.
     */
    public static void getUserAgent(byte[] buffer) {
        try {
            String userAgent;
            if (Build.VERSION.SDK_INT >= 17)
            {
                userAgent = WebSettings.getDefaultUserAgent(s_appContext);				
            }
            else
            {
            	//  Opens new WebView to get UA. NO UI is involved.  
                WebView webView = new WebView(s_appContext);
                userAgent = webView.getSettings().getUserAgentString();
            }
            getCStr(buffer, userAgent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
