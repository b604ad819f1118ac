package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.Callback;
import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.Response;

/**
 * Turns the getMyProfile response (the profile object itself) into a ContactInfo; posts either a
 * null error with the profile, or the SDK's error text with a null profile.
 */
class MyProfileCallback
    implements Callback
{

    MyProfileCallback(GetMyProfileTask task)
    {
        this.task = task;
    }

    public void process(Response response)
    {
        if(response.getErrorCode().intValue() == ErrorCode.TANGO_SDK_SUCCESS.getValue())
            TangoUtils.postMyProfileCallback(task.callbackId, null, new ContactInfo(response.getResult()));
        else
            TangoUtils.postMyProfileCallback(task.callbackId, response.getErrorText(), null);
    }

    final GetMyProfileTask task;
}
