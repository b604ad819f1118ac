/*
 * Static entry points that link the declared native methods with the Android activity: device and
 * network queries, locale saving, image scaling, mail and analytics hooks. Webview and alert calls
 * share a handshake. The caller clears webviewDone, posts a task to the UI thread, then waits on
 * lock until the task sets the flag and notifies. The call therefore returns only after the UI
 * change has been made. Pause, resume and release go the other way: they are queued onto the GL
 * view's thread, where the native callbacks run.
 */
package com.minelor.spartanwar.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.device.DeviceUtils;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.system.DeviceInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class CommonUtils {
	
	/**
	 * Monitor shared with the webview and alert tasks; each wait on it ends when a task sets
	 * webviewDone and calls notify while holding it.
	 */
	static String lock = "";
	/**
	 * Set false by each blocking caller and true by the UI-thread task; volatile so the waiting
	 * thread sees the UI thread's write.
	 */
	static volatile boolean webviewDone = false;
	private static volatile int refCount = 0;
	private static String exTag = "Ex";
	/**
	 * Created by init, and addUmengEvent puts into it, so init must run first or that call throws
	 * NullPointerException.
	 */
	public static HashMap umengEvents = null;
	
	public static native void callLuaHandleWebViewURL(String url);
	static native void callLuaOnAlertViewCanceled(int index);
	static native void callLuaOnPause();
	static native void callLuaOnResume();
	static native void releaseJNI();
	private static native void initJNI();

	public static void DoTrackNanigansEventWithValue(String event,String product1,String product2,String product3) {
		
	}
	
	public  static void UMengEventBegin(String event)
	{
		
	}
	
	public  static void UMengEventEnd(String event)
	{
		
	}

	
	
	/*
	 * In order to scale a image into specific width and height
	 */
	public static Bitmap scaleBitmap(Bitmap source, int toW, int toH){
    	int w = source.getWidth();
    	int h = source.getHeight();
      
    	// Each axis gets its own factor, so the aspect ratio is not kept: a 200x100 bitmap scaled
    	// to 50x50 uses 0.25 and 0.5.
    	float scaleWidth = ((float) toW) / w;   
    	float scaleHeight = ((float) toH) / h;
    	Matrix matrix = new Matrix();   
    	matrix.postScale(scaleWidth, scaleHeight);

    	// The last argument turns on filtering while the matrix is applied.
    	return Bitmap.createBitmap(source, 0, 0, w, h,matrix, true);
    } 
	
	public static void init() {
		// Native setup runs before the map is created, so umengEvents stays null if initJNI
		// throws.
		initJNI();
		umengEvents = new HashMap();
	}
	
	public static void runOnUiThread(Runnable r){
		GameActivity.instance.runOnUiThread(r);
	}

	public static void addADXEvent(String eventId) {		
	}

	public static void addFlurryError(String errorId,String errorMessage,String errorDetails) {
		// The report is made on the UI thread by FlurryErrorTask, and this call returns before it
		// is made.
		runOnUiThread(new FlurryErrorTask(errorId, errorMessage, errorDetails));
	}
	
	
	public static void addUmengEvent(String eventId,String eventValue) {
		// A repeated eventId replaces the earlier value.
		umengEvents.put(eventId, eventValue);
	}

	public static void killApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static void postToGameThread(Runnable r){
		// A task posted before the GL view exists is dropped without notice.
		if(GameActivity.instance.glView!=null){
			GameActivity.instance.glView.queueEvent(r);
		}
	}
		
	public static void notifyPause(){
		// Unlike postToGameThread, this has no null check, so glView must already exist; the same
		// holds for notifyResume and release.
		GameActivity.instance.glView.queueEvent(new PauseTask());
	}
	
	public static void notifyResume(){
		GameActivity.instance.glView.queueEvent(new ResumeTask());
	}
	
	public static void release(){
		GameActivity.instance.glView.queueEvent(new ReleaseTask());
	}
	
	public static boolean openWebview(String url, int x, int y, int width, int height)
	{
		// Cleared before posting because the task may run and set the flag before this thread
		// reaches wait. The loop then sees true and skips waiting instead of missing the notify.
		webviewDone = false;
		runOnUiThread(new OpenWebviewTask(url, x, y, width, height));
		synchronized(lock){
			while(!webviewDone){
				try {
					// An interrupt is logged and the loop waits again, so the call returns only
					// after the task has run.
					lock.wait();
				} catch (InterruptedException e) {
					AppLog.logException("CommonUtils", e);
				}
			}
			// True is returned in every case once the task has run.
			return true;
		}
	}


	public static boolean createWebview(String url, int x, int y, int width, int height)
	{
		webviewDone = false;
		// Same handshake as openWebview, with the UI work done by CreateWebviewTask.
		runOnUiThread(new CreateWebviewTask(url, x, y, width, height));
		synchronized(lock){
			while(!webviewDone){
				try {
					lock.wait();
				} catch (InterruptedException e) {
					AppLog.logException("CommonUtils", e);
				}
			}
			return true;
		}
	}

	public static void sentUMengEvent(String str)
	{
	}

	public static void setLocale(String inLanguageParam) {
		// The game's language code is mapped first, so "jp" is compared and saved as "ja".
		setLocale(GameActivity.instance, LanguageUtils.toLocaleCode(inLanguageParam));
	}
	
	public static void setLocale(Activity context, String localeCode) {
		// Writes KEY_USER_SET_LANGUAGE only when localeCode differs from the saved language;
		// nothing else is changed here.
		String lang = DeviceUtils.getSavedLanguage();
		
	    if (!localeCode.equals(lang)) {
	    	DeviceUtils.saveSetting("KEY_USER_SET_LANGUAGE", localeCode);
	    }
	}
	
	public static String getDeviceLanguage() {
		return DeviceInfo.getLanguage();
	}

	public static String getGameName() {
		return DeviceInfo.getAppName();
	}

	public static String getDeviceVersion() {
		return DeviceInfo.getDeviceModel();
	}

	public static String getOSVersion() {
		return DeviceInfo.getOsVersion();
	}

	public static String getCountryCode() {
		TelephonyManager tm = (TelephonyManager)GameActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
		String result = "";
		if (tm != null) {
			// The SIM country comes first, and the configured locale's country is used when the
			// SIM gives an empty string.
			result = tm.getSimCountryIso();
		}
		
		if( result.equals("") ) {
			result = GameActivity.instance.getResources().getConfiguration().locale.getCountry();
		}
		
        // Normalised, so " us" and "us" both give "US".
        result = result.trim().toUpperCase();
        
		AppLog.logVerbose("CommonUtils",String.format("android get courntry code = %s",result));
        return result;
	}
	
	public static String getTimeZone(){
		return DeviceInfo.getTimeZone();
	}
	
	public static String getUDID() {
		return DeviceInfo.getUdid();
	}

	public static String getMacAddress() {
		return DeviceInfo.getMacAddress();
	}
	public static String getAndroidId() {
		return DeviceInfo.getAndroidId();
	}
	public static String getAppVersion() {
		return DeviceInfo.getVersionName();
	}
	public static String getBundleIdentifier() {
		return DeviceInfo.getPackageName();
	}
	
	/**
	 * Only posts message code 1004 when disable is true and 1005 otherwise to
	 * GameActivity.uiHandler, without waiting for it.
	 */
	public static void disableIdleTimer(boolean disable) {		
        if (disable) {
        	GameActivity.uiHandler.sendEmptyMessage(1004);
        } else {
        	GameActivity.uiHandler.sendEmptyMessage(1005);
        }
	}
	
	public static boolean isUsingReleaseKey() {
    	return true;
	}
	
	/**
	 * Same handshake as openWebview: the wait ends once MoveWebviewTask has run.
	 */
	public static void moveWebview(int x, int y) {
		webviewDone = false;
		runOnUiThread(new MoveWebviewTask(x, y));
		synchronized(lock){
			while(!webviewDone){
				try {
					lock.wait();
				} catch (InterruptedException e) {
					AppLog.logException("CommonUtils", e);
				}
			}
		}
	}
	
	
	public static void hideWebview(boolean isHidden) {	
		webviewDone = false;
		runOnUiThread(new HideWebviewTask(isHidden));

		synchronized(lock){
			while(!webviewDone){
				try {
					lock.wait();
				} catch (InterruptedException e) {
					AppLog.logException("CommonUtils", e);
				}
			}
		}

	}
	
	
	/**
	 * Blocks until DestroyWebviewTask has removed the webview on the UI thread.
	 */
	public static void destroyWebview() {		
		webviewDone = false;
		runOnUiThread(new DestroyWebviewTask());
		
		synchronized(lock){
			while(!webviewDone){
				try {
					lock.wait();
				} catch (InterruptedException e) {
					AppLog.logException("CommonUtils", e);
				}
			}
		}

	}
	
	
	public static boolean sendMail(String mailto, String subject, String body) {
		Intent newAct = new Intent(android.content.Intent.ACTION_SEND);
		newAct.setType("text/plain");
		String[] tos = { mailto };
		newAct.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		newAct.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		newAct.putExtra(android.content.Intent.EXTRA_TEXT, body);
		// Opens a chooser of apps that handle a plain-text ACTION_SEND with the address, subject
		// and body filled in. True comes back once the chooser is started, not when mail is sent.
		GameActivity.instance.startActivity(Intent.createChooser(newAct, GameActivity.instance.getString(R.string.send_mail_tip)));
		return true;
	}
	
	public static void showAlertView(String message, int index) {
		webviewDone = false;
		// Blocks only until the dialog is shown. The button press is reported later on the GL
		// thread through callLuaOnAlertViewCanceled.
		runOnUiThread(new AlertViewTask(index, message));
		synchronized(lock){
			while(!webviewDone){
				try {
					lock.wait();
				} catch (InterruptedException e) {
					AppLog.logException("CommonUtils", e);
				}
			}
		}
	}
	
	public static void showInterstitial(String tag)
	{		
	
	}

	public static void showMoreApps()
	{		
		
	}
	
	public static int isReachableWifi() {
		int isWifi = 0;
		// The result is 1 only when a Wi-Fi network is connected, otherwise 0.
		if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
		    NetworkInfo wifi = DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if(wifi != null && wifi.isConnected()){
		    	isWifi = 1;
		    }
		}
		return isWifi;
	}
	
	public static int isNetConnected() {
		int isConnected = 0;
		
		if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
		    NetworkInfo mobile = DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		    if(mobile != null && mobile.isConnected()){
		    	isConnected = 1;
		    }
		}		
		// Wi-Fi is checked only when mobile data is not connected, and either one connected gives
		// 1.
		if(isConnected==0 && ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
		    NetworkInfo wifi = DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    if(wifi != null && wifi.isConnected()){
		    	isConnected = 1;
		    }
		}
		
		return isConnected;
	}
	
	public static int getDragPixes(){
		DisplayMetrics metrics = new DisplayMetrics();
		GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scales 6 pixels at 132 dpi to the screen's vertical density and truncates: a ydpi of 264
		// gives 12, and 320 gives 14 (from 14.54).
		return (int)(metrics.ydpi*6f/132f);
	}
	
	/**
	 * Overwrites the file at str with a JPEG at quality 80, scaled to width x height. The sizes
	 * are decimal strings, and a non-number throws NumberFormatException. Returns false when the
	 * file does not exist or is no image.
	 */
	public static boolean scaleImg(String str, String width, String height)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("scaleImg=");
		builder.append("str=").append(str);
		builder.append(",widht=").append(width).append(",height=").append(height);		
		AppLog.logVerbose("CommonUtils",builder.toString());
		boolean result = true;
		// Sizes are parsed before the file check, so a bad number throws even when the file is
		// missing.
		int iwidth = Integer.parseInt(width);
		int iheight = Integer.parseInt(height);
		File file = new File(str);
		if (!file.exists()) {
			AppLog.logVerbose("CommonUtils", "file "+str+" not exists");
			return false;
		}
		Bitmap bmp = null;
		Bitmap bmp2 = null;
		// decodeFile returns null for data it cannot decode, and bmp2 then stays null.
		bmp = BitmapFactory.decodeFile(str);
		if (bmp != null) {
			bmp2 = scaleBitmap(bmp, iwidth, iheight);
		}
		// A file that is no image is left as it is.
		if (bmp2 == null) {
			AppLog.logVerbose("CommonUtils", "file "+str+" is not an image");
			return false;
		}
		BufferedOutputStream stream;
		try {
			// Opening a FileOutputStream truncates the file, so if compress fails below, the
			// original image is already gone.
			stream = new BufferedOutputStream(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			result = bmp2.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		try {
			// close runs even when flush throws, and an IOException from either sets the result to
			// false.
			try {
				stream.flush();
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
