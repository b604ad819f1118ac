/*
 * Carries the result of a profile request, an error text or a ContactInfo. When run, it passes
 * both with the callback id to the native luaGetMyProfileCallback.
 */
package com.minelor.spartanwar.thirdparty.tango;

final class MyProfileResultTask
    implements Runnable
{

    MyProfileResultTask(int callbackId, String errorText, ContactInfo profile)
    {
        this.callbackId = callbackId;
        this.errorText = errorText;
        this.profile = profile;
    }

    public void run()
    {
        TangoUtils.luaGetMyProfileCallback(callbackId, errorText, profile);
    }

    final int callbackId;
    final String errorText;
    final ContactInfo profile;
}
