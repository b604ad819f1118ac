/*
 * When run, hands the send-message outcome and its callback id to the native
 * luaSendMessageCallback.
 */
package com.minelor.spartanwar.thirdparty.tango;

final class SendMessageResultTask
    implements Runnable
{

    SendMessageResultTask(int callbackId, String errorText)
    {
        this.callbackId = callbackId;
        this.errorText = errorText;
    }

    public void run()
    {
        TangoUtils.luaSendMessageCallback(callbackId, errorText);
    }

    final int callbackId;
    final String errorText;
}
