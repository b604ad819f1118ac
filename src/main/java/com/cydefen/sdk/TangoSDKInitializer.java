/*
 * An Application subclass that calls init on the shared session from SessionFactory when the
 * process starts, logs an error if init returns false, and calls uninit from finalize.
 */
package com.cydefen.sdk;

import android.app.Application;
import android.util.Log;

public class TangoSDKInitializer extends Application
{
  private static final String TAG = "com.cydefen.sdk.TangoSDKInitializer";

  protected void finalize()
  {
    SessionFactory.getSession().uninit();
  }

  public void onCreate()
  {
    Log.v(TAG, "onCreate()");
    super.onCreate();
    if (!SessionFactory.getSession().init(this))
      Log.e(TAG, "Session.init() failed");
  }
}
