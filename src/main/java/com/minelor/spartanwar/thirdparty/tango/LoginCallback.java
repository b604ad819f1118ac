/*
 * Maps the SDK's authentication response to one login callback: a null error text on success, and
 * the SDK's error text otherwise.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.Callback;
import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.Response;
import com.cydefen.sdk.SessionFactory;

class LoginCallback
    implements Callback
{

    LoginCallback(LoginTask task)
    {
        this.task = task;
    }

    public void process(Response response)
    {
        int errorCode = response.getErrorCode().intValue();
        if(errorCode == ErrorCode.TANGO_SDK_SUCCESS.getValue())
        {
            TangoUtils.postLoginCallback(task.callbackId, null);
        } else
        if(errorCode == ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED.getValue() || errorCode == ErrorCode.TANGO_SDK_TANGO_APP_NO_SDK_SUPPORT.getValue())
        {
            // When the app is missing or lacks SDK support, installTango is started, and the login
            // is still reported as failed with the SDK's text.
            SessionFactory.getSession().installTango();
            TangoUtils.postLoginCallback(task.callbackId, response.getErrorText());
        } else
        {
            TangoUtils.postLoginCallback(task.callbackId, response.getErrorText());
        }
    }

    final LoginTask task;
}
