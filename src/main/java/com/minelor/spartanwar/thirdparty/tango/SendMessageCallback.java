/*
 * Posts the send-message outcome for the creating task's callback id. The error text is null on
 * SDK success and the SDK's own text for any other code.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.Callback;
import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.Response;

class SendMessageCallback
    implements Callback
{

    SendMessageCallback(SendMessageTask task)
    {
        this.task = task;
    }

    public void process(Response response)
    {
        if(response.getErrorCode().intValue() == ErrorCode.TANGO_SDK_SUCCESS.getValue())
            TangoUtils.postSendMessageCallback(task.callbackId, null);
        else
            TangoUtils.postSendMessageCallback(task.callbackId, response.getErrorText());
    }

    final SendMessageTask task;
}
