/*
 * Chooses and saves the directories used by the native side, then watches external media when
 * storage lives there. updateContext resolves the files, cache and storage directories, passes all
 * three to the native setDirs, and then calls registerKiller. getStorageDir chooses between
 * external and internal storage on its first call and saves both the path and its type in the
 * LocalStorage preferences. Later calls reuse the saved path, and registerKiller and
 * isUsingExternalStorage read the type that getStorageDir has already saved.
 */
package com.prisatro.localstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.prisatro.util.Log;

import java.io.File;

public class LocalStorage {
    private static final String PREFERENCE_FILE_NAME = "LocalStorage";
    private static final String PREF_STORAGE_DIR     = "storage_dir";
	private static final String PREF_STORAGE_TYPE    = "storage_type";
	private static final String STORAGE_TYPE_EXTERNAL = "external";
	private static final String STORAGE_TYPE_INTERNAL = "internal";
	
	/**
	 * Null until registerKiller runs with external storage selected, then holds the
	 * StorageStatusReceiver it registered.
	 */
	private static BroadcastReceiver mExternalStorageReceiver;
	
	/**
	 * Native method; receives the data, cache and storage paths resolved by updateContext.
	 */
	private static native void setDirs(String dataDir, String cacheDir, String storageDir);

	/**
	 * Registers a StorageStatusReceiver for media mounted, removed and unmounted events. The
	 * receiver is given the saved storage path and whether media is mounted at this moment, so
	 * later events are compared against this starting state.
	 */
	private static void registerKiller(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		String storageType = pref.getString(PREF_STORAGE_TYPE, null);
		//we only need to listen to changes when using external storage,
		//because for internal storage we are sure it is always available
		if (STORAGE_TYPE_EXTERNAL.equals(storageType))
		{
			boolean mediaMountedOnStartup = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			String storageDir = pref.getString(PREF_STORAGE_DIR, null);
			final IntentFilter extSdStatusFilter = new IntentFilter();
			mExternalStorageReceiver = new StorageStatusReceiver(storageDir, mediaMountedOnStartup);
			// Media broadcasts carry file: URIs, and a filter with no data scheme only matches
			// intents that have no data, so these events would never arrive without it.
			extSdStatusFilter.addDataScheme("file");
			extSdStatusFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			extSdStatusFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			extSdStatusFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			context.registerReceiver(mExternalStorageReceiver, extSdStatusFilter);
		}
	}
	
	public static boolean isUsingExternalStorage(Context ctx){		
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);		
		String storageType = pref.getString(PREF_STORAGE_TYPE, null);
		return STORAGE_TYPE_EXTERNAL.equals(storageType);
	}
	
	/**
	 * Uses the external cache directory when media is mounted and it yields a path, and otherwise
	 * falls back to the internal cache directory; e.g. unmounted media goes straight to
	 * ctx.getCacheDir().
	 */
	public static String getCacheDir(Context ctx){
    	String cacheDir = new String();
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {    			
		        File tempDir = ctx.getExternalCacheDir();				
		        if(tempDir != null)
		        	cacheDir = tempDir.getAbsolutePath();
    		} else {
    			// version < Froyo
    			String tempDir = getStorageDirOnLowLevelPhone(ctx) + "/appdata/";
		        File storageDirDefaultCache = new File(tempDir);
			    if (!storageDirDefaultCache.exists()) {
			        storageDirDefaultCache.mkdirs();
			    }
			    if(storageDirDefaultCache.isDirectory() && storageDirDefaultCache.exists())
			    	cacheDir = storageDirDefaultCache.getAbsolutePath();
    		}
    	} 
    	
	    // cacheDir starts as an empty string rather than null, so the empty check is what triggers
	    // the internal fallback.
	    if(cacheDir == null || cacheDir.equals(""))
	    {
	    	cacheDir = ctx.getCacheDir().getAbsolutePath();
	    }
	    return cacheDir;
    }

    /**
     * Only the first call chooses a directory and saves it; every later call returns the saved
     * path and recreates the directory if it has gone, even when media is now unmounted.
     */
    public static String getStorageDir(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String storageDir = pref.getString(PREF_STORAGE_DIR, null);        
        if (storageDir == null) {        	           	
            // If there is a SD card, then store it in external file directory. Otherwise store it in the internal file directory.
        	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        		File createdDir = ctx.getExternalFilesDir("storage");
	        		if ( createdDir != null)
	        			storageDir = createdDir.getAbsolutePath();
	        	} else {
	        		// version < Froyo
	        		String tempDir = getStorageDirOnLowLevelPhone(ctx);
			        File storageDirDefault = new File(tempDir);
				    if (!storageDirDefault.exists()) {
				        storageDirDefault.mkdirs();
				    }
				    if(storageDirDefault.isDirectory() && storageDirDefault.exists())
				    	storageDir = storageDirDefault.getAbsolutePath();		       
	        	}
        	}
        	
        	// The flag is cleared only when the internal fallback is taken, so any path found
        	// above is saved as external.
        	boolean usingExternalStorage = true;
            if (storageDir == null) {
                storageDir = ctx.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath();
                usingExternalStorage = false;
            }
            String storageType;
            if (usingExternalStorage)
            	storageType = STORAGE_TYPE_EXTERNAL;
            else 
            	storageType = STORAGE_TYPE_INTERNAL;
            	
            
            // The saved type is what registerKiller and isUsingExternalStorage read later.
            pref.edit()
            	.putString(PREF_STORAGE_DIR, storageDir)
            	.putString(PREF_STORAGE_TYPE, storageType)
            	.commit();
            
        } else {
            // In case SD card directory doesn't exist, create it.
            File f = new File(storageDir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }        
        return storageDir;
    }
	    
	private static String getStorageDirOnLowLevelPhone(Context ctx){
		StringBuilder stringBuilder = new StringBuilder();
		// Fixed path for platforms before Froyo, e.g.
		// /sdcard/Android/data/<package>/files/storage/.
		stringBuilder.append("/sdcard/Android/data/");						
		stringBuilder.append(ctx.getPackageName());
		stringBuilder.append("/files/storage/");
		return stringBuilder.toString();
	}
	
	/**
	 * Returns false without calling setDirs when getFilesDir gives null.
	 */
	public static boolean updateContext(Context ctx) {
		boolean success = false;
		String dataDir;
		File files = ctx.getFilesDir();
		if(files!=null){
			dataDir = files.getAbsolutePath();
			String cacheDir = getCacheDir(ctx);
			String storageDir = getStorageDir(ctx);
			Log.v("Tango", "Storage:" + storageDir);
			setDirs(dataDir, cacheDir, storageDir);
			
			// Must follow getStorageDir, because registerKiller reads the storage type that call
			// saves on first use.
			registerKiller(ctx);
			success = true;
		} else {
			success = false;
		}
		
		return success;
	}
}
