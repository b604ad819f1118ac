package com.minelor.spartanwar.thirdparty.tango;

/**
 * Runs on the game thread; a null errorText means login succeeded.
 */
final class LoginResultTask
    implements Runnable
{

    LoginResultTask(int callbackId, String s)
    {
        this.callbackId = callbackId;
        errorText = s;
    }

    public void run()
    {
        TangoUtils.luaLoginCallback(callbackId, errorText);
    }

    final int callbackId;
    final String errorText;
}
