/*
 * Installs itself as the process-wide handler for uncaught exceptions as soon as the application
 * is created. On a crash, uncaughtException logs the thread name and stack trace, calls
 * CommonUtils.killApp, and then ends with System.exit(10). The other lifecycle overrides only call
 * the superclass.
 */
package com.minelor.spartanwar.utils.system;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.minelor.spartanwar.utils.common.CommonUtils;

public class GameApplication extends Application implements Thread.UncaughtExceptionHandler
{    
    @Override
    public void onCreate() 
    {
         super.onCreate();
         // Registered right after super.onCreate, before any activity starts, so exceptions on any
         // thread reach uncaughtException.
         Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // shouldIgnore always returns false, so every exception takes the crash path below.
        if (this.shouldIgnore(ex))
        {
        	AppLog.logWarning("GameApplication", String.format("Ignoring on thread: %s\n,exception: %s", thread.getName(), Log.getStackTraceString(ex)));
            return;
        }
        
        AppLog.logError("GameApplication", String.format("Application crashed on thread: %s\nwith uncaught exception: %s", thread.getName(), Log.getStackTraceString(ex)));
        CommonUtils.killApp();

        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        defaultHandler.uncaughtException(thread, ex);
        System.exit(10);
    }
    
    private boolean shouldIgnore(Throwable ex)
    {
        return false;
    }
}
