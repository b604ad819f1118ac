/*
 * Reports an action-message send for the creating task's callback id. The error text is null when
 * the SDK code is success, and the SDK's own text for any other code.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.Callback;
import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.Response;

class SendActionMessageCallback
    implements Callback
{

    SendActionMessageCallback(SendActionMessageTask task)
    {
        this.task = task;
    }

    public void process(Response response)
    {

        if(response.getErrorCode().intValue() == ErrorCode.TANGO_SDK_SUCCESS.getValue())
            TangoUtils.postSendActionMessageCallback(task.callbackId, null);
        else
            TangoUtils.postSendActionMessageCallback(task.callbackId, response.getErrorText());
    }

    final SendActionMessageTask task;
}
