/*
 * Runs on the UI thread. An already authenticated session is reported as success at once, with no
 * SDK call. Otherwise authenticate is called, and LoginCallback posts the result later.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.SessionFactory;
import com.minelor.spartanwar.GameActivity;

final class LoginTask
    implements Runnable
{

    LoginTask(int callbackId)
    {
        this.callbackId = callbackId;
    }

    public void run()
    {
        if(SessionFactory.getSession().isAuthenticated())
            TangoUtils.postLoginCallback(callbackId, null);
        else
            SessionFactory.getSession().authenticate(GameActivity.instance, new LoginCallback(this));
    }

    final int callbackId;
}
