/*
 * When run, passes one action-message outcome, the callback id plus an error text or null, to the
 * native luaSendActionMessageCallback.
 */
package com.minelor.spartanwar.thirdparty.tango;

final class SendActionMessageResultTask
    implements Runnable
{

    SendActionMessageResultTask(int callbackId, String errorText)
    {
        this.callbackId = callbackId;
        this.errorText = errorText;
    }

    public void run()
    {
        TangoUtils.luaSendActionMessageCallback(callbackId, errorText);
    }

    final int callbackId;
    final String errorText;
}
