package com.minelor.spartanwar.google.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * Runs registerWithServer off the main thread; GCMRegistrar.unregister is called only when every attempt failed.
 */
final class RegisterTask extends AsyncTask
{

    RegisterTask(Context context, String s)
    {
        this.context = context;
        regId = s;
    }

    protected Void registerInBackground(Void avoid_arr[])
    {
        boolean flag = GcmUtils.registerWithServer(context, regId);
        if(!flag)
            GCMRegistrar.unregister(context);
        return null;
    }

    protected void onRegisterFinished(Void avoid)
    {
        // Runs on the main thread; a cancelled task skips this, so shutdown clears the field
        // itself.
        GcmUtils.registerTask = null;
    }

    protected Object doInBackground(Object aobj[])
    {
        return registerInBackground((Void[])aobj);
    }

    protected void onPostExecute(Object obj)
    {
        onRegisterFinished((Void)obj);
    }

    final Context context;
    final String regId;
}
