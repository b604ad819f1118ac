/*
 * Delivers one login outcome to native code by calling luaLoginCallback with the callback id and
 * an error text that is null on success.
 */
package com.minelor.spartanwar.thirdparty.tango;

final class LoginResultTask
    implements Runnable
{

    LoginResultTask(int callbackId, String errorText)
    {
        this.callbackId = callbackId;
        this.errorText = errorText;
    }

    public void run()
    {
        TangoUtils.luaLoginCallback(callbackId, errorText);
    }

    final int callbackId;
    final String errorText;
}
