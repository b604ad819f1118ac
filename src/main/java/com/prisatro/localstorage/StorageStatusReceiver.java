package com.prisatro.localstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.prisatro.util.Log;

/**
 * Kills the process when the media holding storageDir changes its mount state from the state it
 * had at registration.
 */
final class StorageStatusReceiver	extends BroadcastReceiver {
	final String storageDir;
	final boolean mountedOnStartup;
	
	StorageStatusReceiver(String storageDir, boolean mountedOnStartup){			
		super();
		this.storageDir = storageDir;
		this.mountedOnStartup = mountedOnStartup;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean mediaMountedNow = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		Uri uri = intent.getData();
		String path = null;
		if (uri!=null)
			path = uri.getPath();
		//the event concerns the partition that holds the storage dir
		boolean storageAffected =  path!=null && storageDir.startsWith(path);
		//if storage is affected and its mount state changed since startup, the process is killed
		if (storageAffected && (mediaMountedNow != mountedOnStartup)){			
			Log.d("Tango", "External storage status changed, killing ourselfs.");
			android.os.Process.killProcess(android.os.Process.myPid());				
		}
	};
}
