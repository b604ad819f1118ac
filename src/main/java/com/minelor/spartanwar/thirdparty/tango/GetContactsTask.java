/*
 * Runs on the UI thread, started by TangoUtils.getContactsProfile, and asks the SDK session for
 * friends' profiles. It passes itself along so FriendsProfileCallback can read callbackId.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.SessionFactory;
import com.minelor.spartanwar.GameActivity;

final class GetContactsTask
    implements Runnable
{

    GetContactsTask(int callbackId)
    {
        this.callbackId = callbackId;
    }

    public void run()
    {
        SessionFactory.getSession().getFriendsProfiles(GameActivity.instance, new FriendsProfileCallback(this));
    }

    final int callbackId;
}
