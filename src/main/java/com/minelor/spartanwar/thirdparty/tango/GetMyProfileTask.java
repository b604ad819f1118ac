/*
 * Runs on the UI thread, started by TangoUtils.getMyProfile, and asks the SDK session for the
 * user's own profile. It hands itself to MyProfileCallback so the result stays tied to callbackId.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.SessionFactory;
import com.minelor.spartanwar.GameActivity;

final class GetMyProfileTask
    implements Runnable
{

    GetMyProfileTask(int callbackId)
    {
        this.callbackId = callbackId;
    }

    public void run()
    {
        SessionFactory.getSession().getMyProfile(GameActivity.instance, new MyProfileCallback(this));
    }

    final int callbackId;
}
