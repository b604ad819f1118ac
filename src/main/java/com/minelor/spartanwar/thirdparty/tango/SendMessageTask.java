/*
 * Sends a plain message to the recipients through the SDK session from the UI thread. The outcome
 * goes to SendMessageCallback.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.MessagingAction;
import com.cydefen.sdk.Platform;
import com.cydefen.sdk.SessionFactory;
import com.minelor.spartanwar.GameActivity;

import java.util.HashMap;
import java.util.List;

final class SendMessageTask
    implements Runnable
{

    SendMessageTask(List recipients, String message, int callbackId)
    {
        this.recipients = recipients;
        this.message = message;
        this.callbackId = callbackId;
    }

    public void run()
    {
        HashMap actionPlatformMap = new HashMap();
        // Only the PlatformAny entry is set, with an empty link and label. The caption argument
        // below is empty, and message again fills two positions.
        actionPlatformMap.put(Platform.PlatformAny, new MessagingAction("", "", "text/url"));
        SessionFactory.getSession().sendMessageToRecipients(GameActivity.instance, recipients, message, "", message, actionPlatformMap, new SendMessageCallback(this));
    }

    final List recipients;
    final String message;
    final int callbackId;
}
