/*
 * Gathers device, screen, locale, app and storage details once and serves them through static
 * getters. init builds the single shared instance from GameActivity.instance. The constructor
 * fetches two system services, then initAll runs the loaders in a fixed order; the loaders read
 * GameActivity.instance directly rather than the activity passed in. Most getters dereference the
 * shared instance, so they work only between init and release, while the channel getters rely on a
 * compile-time constant and need no instance.
 */
package com.minelor.spartanwar.utils.system;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.device.DeviceUtils;
import com.minelor.spartanwar.utils.network.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device, screen, locale and app information.
 */
public class DeviceInfo
{
	/**
	 * A constant rather than per-instance data, so getChannel and getChannelCode work before init
	 * and after release.
	 */
	private static final Channel channel = Channel.GooglePlay;
	/**
	 * Set by init and cleared by release; every getter except getChannel, getChannelCode,
	 * getScreenWidth and getScreenHeight reads it without a null check.
	 */
	private static DeviceInfo instance = null;
	
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String keyHash = "";
    private ActivityManager activityManager = null;
    private ConnectivityManager connectivityManager = null;
    private float designWidth = 960f;
    private float designHeight = 640f;
    private String osVersion = "";
    private String deviceModel = "";
    private long cpuMaxFreq = 0;
    private String macAddress = "";
    private String androidId = "";
    private String udid = "";
    private String deviceId = "";
    private long totalMemory = 0;
    private int heapSize = 0;
    private long availMemory = 0;
    private long memoryThreshold = 0;
    /**
     * Ratios of real pixels to design pixels per axis; they hold 1.0 only until loadScreenInfo
     * replaces them.
     */
    private float heightScale = 1.0f;
    private float widthScale = 1.0f;
    private String language = null;
    private String country = null;        
    private String timeZone = null;        
    private String packageName = "";
    private String versionName = "";
    private int versionCode = 0;
    private String appName = "";
    private String documentsPath = null;
    private String appDataPath = null;
    private String homePath = null;
    private String tempPath = null;
    
    /**
     * Both services are fetched before initAll because loadMemoryInfo reads activityManager;
     * nothing else uses mainActivity.
     */
    public DeviceInfo(Activity mainActivity)
    {
        activityManager = (ActivityManager)mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        connectivityManager = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        initAll();
    }
    
    private String readMacAddress()
    {
        String mac = "";
        WifiManager wifiMgr =(WifiManager)GameActivity.instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        
        // The empty string is returned when there is no Wi-Fi info or its MAC is null; the verbose
        // log in the else branch is discarded by AppLog.
        if (null != wifiInfo && null != wifiInfo.getMacAddress())
        {
            mac = wifiInfo.getMacAddress();
        }
        else
        {
            AppLog.logVerbose("DeviceInfo", String.format("wifiInfo == null? %s, wifiInfo.getMacAddress() == null? %s", (wifiInfo == null), (wifiInfo != null && wifiInfo.getMacAddress() == null)));
        }
        
        return mac;
    }

    private String buildUdid()
    {
        // Also fills the androidId field as a side effect, mapping a null setting to the empty
        // string.
        androidId = Settings.Secure.getString(GameActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (null == androidId)
        {
            androidId = "";
        }

        // Each int hash is sign-extended into one 64-bit half: androidId gives the upper half and
        // deviceId the lower. The result is therefore the same for the same pair of ids, but it
        // depends on deviceId having been read first.
        return new UUID(androidId.hashCode(), deviceId.hashCode()).toString();
    }
    
    private String readDeviceId()
    {
    	 TelephonyManager tm = (TelephonyManager)GameActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
         String deviceId = tm.getDeviceId();
         AppLog.logVerbose("DeviceInfo", "DeviceID: " + deviceId);
         // A null id becomes the empty string so buildUdid can hash it; loadBuildInfo stores the
         // return value in the field that this local shadows.
         if (null == deviceId)
         {
        	 deviceId = "";
         }
         
         return deviceId;
    }
    
    private void loadMemoryInfo()
    {
        // readTotalMemory reports kB, or 0 when the read fails. For example, 3809036 kB becomes
        // 3900452864 bytes.
        totalMemory = readTotalMemory() * 1024; // kB to bytes
        
        // The per-app heap limit in megabytes, matching the %dMB log below.
        heapSize = activityManager.getMemoryClass();
        
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(memoryInfo);
        availMemory = memoryInfo.availMem;
        memoryThreshold = memoryInfo.threshold;
        // AppLog.logInfo writes nothing, so these lines produce no output.
        AppLog.logInfo("DeviceInfo", String.format("Total memory: %s", DeviceUtils.formatSize(totalMemory)) );
        AppLog.logInfo("DeviceInfo", String.format("Heapsize per app: %dMB", heapSize) );
        AppLog.logInfo("DeviceInfo", String.format("Current available memory: %s", DeviceUtils.formatSize(availMemory)) );
        AppLog.logInfo("DeviceInfo", String.format("Threshold of available memory: %s", DeviceUtils.formatSize(memoryThreshold)) );
        AppLog.logInfo("DeviceInfo", "Is current state low memory: " + memoryInfo.lowMemory);
    }
    
    // Get the screen info
    private void loadScreenInfo()
    {
    	Display display = GameActivity.instance.getWindowManager().getDefaultDisplay();
    	// A square display counts as portrait. Either way the ratio below divides the long side by
    	// the short one, so it is at least 1.
    	boolean isLandscapeDisplay = display.getWidth() > display.getHeight();
    	
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Ratios above 1.6388888 pick 1136x640, ratios below 17/12 (about 1.4167) pick 1024x768,
        // and the rest pick 960x640. For example, 1920x1080 gives 1.78 and so 1136x640, while
        // 1280x800 gives 1.6 and so 960x640.
        float screenWHRatio;
        if( isLandscapeDisplay )
        {
            //horizontal
            screenWHRatio = (float)screenWidth/screenHeight;
        }
        else
        {
            //vertical
            screenWHRatio = (float)screenHeight/screenWidth;
        }
        
        // Pick the design resolution that matches the aspect ratio
        if( screenWHRatio > 1.6388888f )
        {
            // Widescreen
       	  	designWidth = isLandscapeDisplay ? 1.0f*1136 : 1.0f*640;
       	  	// Portrait swaps each pair so the shorter design side stays on the shorter screen
       	  	// side.
       	  	designHeight = isLandscapeDisplay ? 1.0f*640 : 1.0f*1136;
        }
        else if( screenWHRatio < 17f/12f )
        {
            // 12 : 17
        	designWidth = isLandscapeDisplay ? 1.0f*1024 : 768;
        	// Example: 2048x1536 gives 1.333, below 17/12, so the design is 1024x768 and both
        	// scales come out as 2.0.
        	designHeight = isLandscapeDisplay ? 1.0f*768 : 1024;
        }
        else // 16 : 10
        {
        	designWidth = isLandscapeDisplay ? 1.0f*960 : 640;
        	designHeight = isLandscapeDisplay ? 1.0f*640 : 960;
        }
        
        // Each axis is scaled on its own, so the two scales differ whenever the screen's shape
        // differs from the design pair. For example, 1920x1080 against 1136x640 gives a widthScale
        // of about 1.690 and a heightScale of 1.6875.
        widthScale = screenWidth/designWidth;
        heightScale = screenHeight/designHeight;
        
        AppLog.logInfo ("DeviceInfo", String.format("Screen size: %d x %d, widthScale: %f, heightScale: %f", screenWidth, screenHeight, widthScale, heightScale));
    }
    
    private void loadLocaleInfo()
    {
        language = DeviceUtils.getSystemLanguage();    	
        country = Locale.getDefault().getCountry();
        timeZone = TimeZone.getDefault().getID();
        
        AppLog.logInfo ("DeviceInfo", "Language: " + language);
        AppLog.logInfo ("DeviceInfo", "Country: " + country);
        AppLog.logInfo ("DeviceInfo", "TimeZone: " + timeZone);
    }
    
    private void loadAppInfo()
    {
        //Get app name
        appName = GameActivity.instance.getString(R.string.app_name);
        //Get package name
        packageName = GameActivity.instance.getPackageName();
        //Get version name
        PackageManager manager = GameActivity.instance.getPackageManager();
        try
        {
            // GET_SIGNATURES is needed so that info.signatures is filled for the key hash loop
            // below.
            PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            versionName = info.versionName;
            versionCode = info.versionCode;
           
           // Each signature is digested with "SHA", the digest bytes are decoded as UTF-8 text,
           // and that text goes to NetUtils.md5Encode. keyHash is overwritten on every pass, so
           // with several signatures only the last one's result is kept.
           for (Signature signature : info.signatures)
           {
              MessageDigest md = MessageDigest.getInstance("SHA"); 
              md.update(signature.toByteArray()); 
              keyHash = NetUtils.md5Encode(new String(md.digest(), "UTF-8"));
           }
        }
        catch (Exception e)
        {
        	// Any failure is logged and leaves the later fields at their defaults; versionName and
        	// versionCode keep their values if the failure happens inside the signature loop.
        	AppLog.logException("DeviceInfo", e);
        }

        AppLog.logInfo("DeviceInfo", String.format("VersionName: %s, versionCode: %d", versionName, versionCode));
        AppLog.logInfo("DeviceInfo", String.format("KEY Hash: %s", keyHash));
    }
    
    private void initPaths()
    {
		File sdTopDir = Environment.getExternalStorageDirectory();
		// Shared external storage holds app data and documents under fixed subfolders, while
		// homePath and tempPath use the app's private files and cache directories.
		appDataPath = sdTopDir.getAbsolutePath()+"/minelor/kingsempire_tango/AppOriginalData";
		documentsPath = sdTopDir.getAbsolutePath()+"/minelor/kingsempire_tango/Documents";
        homePath = GameActivity.instance.getFilesDir().getAbsolutePath() ;
        tempPath = GameActivity.instance.getCacheDir().getAbsolutePath();
        
        //create paths
        makeDirs(appDataPath);
        makeDirs(documentsPath);
        makeDirs(homePath);
        makeDirs(tempPath);
        
        AppLog.logDebug("DeviceInfo", String.format("appPath: %s\ndocPath: %s\nhomePath: %s\ntempPath: %s", appDataPath, documentsPath, homePath, tempPath));
    }
   
    public static void init()
    {
    	// GameActivity.instance must already be set, since the constructor and every loader read
    	// it. Calling init again replaces the instance with freshly read values.
    	instance = new DeviceInfo(GameActivity.instance);
    }
 
    private void makeDirs(String path)
    {
        try
        {
            File file = new File(path);  
            // mkdirs returns false rather than throwing when the folder already exists or cannot
            // be made, and init goes on either way; the catch covers thrown errors such as
            // SecurityException.
            file.mkdirs();  
        }
        catch (Exception e)
        {
        	AppLog.logException("DeviceInfo", e);
        }
    }
    
    // //////////////////////////////////////

    public static String getDocumentsPath()
    {
        // Like most getters here, this throws NullPointerException before init or after release.
        return instance.documentsPath;
    }
    
    public static String getAppDataPath()
    {
        return instance.appDataPath;
    }
    
    public static float getWidthScale()
    {
        return instance.widthScale;
    }
    
    public static float getHeightScale()
    {
        return instance.heightScale;
    }
    
    public static int getScreenWidth()
    {
        // These two getters alone among the instance-backed ones return 0 when no instance exists.
        return  instance != null ? instance.screenWidth : 0;
    }
    
    public static int getScreenHeight()
    {
        return  instance != null ? instance.screenHeight : 0;
    }
    
    public static String getLanguage()
    {
        return instance.language;
    }
    
    public static String getCountry2()
    {
        return instance.country;
    }
    
    public static String getTimeZone()
    {
        return instance.timeZone;
    }
    
    public static String getOsVersion()
    {
        return instance.osVersion;
    }
    
    public static String getDeviceModel()
    {
        return instance.deviceModel;
    }
    
    public static String getMacAddress()
    {
        return instance.macAddress;
    }
    
    public static String getAndroidId()
    {
        return instance.androidId;
    }
    
    public static String getDeviceId2()
    {
        return instance.deviceId;
    }
    
    public static String getUdid()
    {
        return instance.udid;
    }
    
    public static String getAppName() 
    {
        return instance.appName;
    }
    
    public static String getPackageName()
    {
        return instance.packageName;
    }
    
    public static String getVersionName()
    {
        return instance.versionName;
    }
    
    public static Channel getChannel()
    {
    	return channel;
    }

    public static String getChannelCode()
    {
    	return channel.getChannelCode();
    }
    
    public static ConnectivityManager getConnectivityManager()
    {
    	return instance.connectivityManager;
    }
    
    /**
     * After this call, the unguarded getters throw until init runs again.
     */
    public static void release()
    {
        if (instance != null)
        {
            instance.activityManager = null;
            instance = null;
        }
    }
        
    //--------------------------------------------------------
    // private
    
    private void initAll()
    {
        // loadMemoryInfo needs activityManager from the constructor, and loadBuildInfo must read
        // the device id before it builds the UUID. The other loaders do not depend on one another.
        loadBuildInfo();
        loadMemoryInfo();
        loadScreenInfo();
        loadLocaleInfo();
        loadAppInfo();
        initPaths();
    }
    
    private void loadBuildInfo()
    {
        //Get os name
        this.osVersion = Build.VERSION.RELEASE;
       
        //Get model name
        this.deviceModel = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
       
        // cpu0's maximum frequency, in the kHz units the kernel uses, or 0 when it cannot be read
        // or parsed.
        cpuMaxFreq = readCpuMaxFreq();
       
        macAddress = this.readMacAddress();
        deviceId = this.readDeviceId();
        // This must follow readDeviceId, because buildUdid hashes the deviceId field set on the
        // line above.
        udid = this.buildUdid();

        AppLog.logInfo("DeviceInfo", String.format("osVersion: %s", osVersion));
        AppLog.logInfo("DeviceInfo", String.format("deviceVersion: %s", deviceModel));
        AppLog.logInfo("DeviceInfo", String.format("CPU max frequence: %d", cpuMaxFreq));
        AppLog.logInfo("DeviceInfo", String.format("Mac Address: %s", macAddress));
        AppLog.logInfo("DeviceInfo", String.format("UDID: %s", udid));
        AppLog.logInfo("DeviceInfo", String.format("CPU_ABI: %s", Build.CPU_ABI));
        AppLog.logInfo("DeviceInfo", String.format("CPU_ABI2: %s", Build.CPU_ABI2));
    }

    private long readTotalMemory() 
    {  
        long totalMemory = 0;  
        String meminfo = "/proc/meminfo";  
        try 
        {  
        	FileReader fr = new FileReader(meminfo);  
            BufferedReader localBufferedReader = new BufferedReader(fr, 2048);
            // Only the first line is read; by the layout of /proc/meminfo, that line is the
            // MemTotal entry.
            String totalmemoryLine = localBufferedReader.readLine();// meminfo第一行是总内存  
          
            // Keeps the text after the colon, trims it and cuts it before " kB". For example,
            // "MemTotal:   3809036 kB" yields 3809036.
            totalmemoryLine = totalmemoryLine.substring(totalmemoryLine.indexOf(":") + 1); 
            totalmemoryLine = totalmemoryLine.trim();  
            totalmemoryLine = totalmemoryLine.substring(0, totalmemoryLine.indexOf(" kB"));  
            totalMemory = Long.valueOf(totalmemoryLine);
            
            localBufferedReader.close();
        }   
        catch (IOException e) 
        {  
        	AppLog.logException("DeviceInfo", e);
        }  
      
        return totalMemory;  
    }
    
    private long readCpuMaxFreq()
    {
        String output = "";  
        Process p = null;
        try 
        {  
            String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";  
            ProcessBuilder cmd;  
            // Runs cat in a child process, whose standard output is collected below and destroyed
            // in the finally block.
            cmd = new ProcessBuilder("/system/bin/cat", path);  
            p = cmd.start();  

            // 获取进程的标准输入流。  
            InputStream is = p.getInputStream();  
            byte[] buff = new byte[24];  
            while(is.read(buff)!=-1)
            {  
                // The whole 24-byte buffer is appended each time, so unfilled bytes become NUL
                // characters. trim removes them later because they sort below the space character,
                // so "1804800\n" plus padding parses to 1804800.
                output += new String(buff);  
            }  
            is.close();  
        }   
        catch (IOException e) 
        {  
        	AppLog.logException("DeviceInfo", e);
        	output = "";
        }
        finally
        {
            // Ends the child process and closes all of its streams.
            if (p != null)
                p.destroy();
        }

        // No output or a failed read gives an empty string, which returns 0 before any parsing.
        if (output.equals(""))
        {
            return 0;
        }

        try
        {
            return Long.valueOf(output.trim()).longValue();
        }
        catch ( Exception ex )
        {
        	// A parse failure is logged and reported as 0, the same value used when nothing was
        	// read.
        	AppLog.logException("DeviceInfo", ex);
        	return 0;
        }            
    }
}
