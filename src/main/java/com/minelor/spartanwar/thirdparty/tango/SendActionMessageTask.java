/*
 * Sends a message with a link action to the given recipients through the SDK session on the UI
 * thread. The outcome goes to SendActionMessageCallback, which reads this task's callbackId.
 */
package com.minelor.spartanwar.thirdparty.tango;

import com.cydefen.sdk.MessagingAction;
import com.cydefen.sdk.Platform;
import com.cydefen.sdk.SessionFactory;
import com.minelor.spartanwar.GameActivity;

import java.util.HashMap;
import java.util.List;

final class SendActionMessageTask
    implements Runnable
{

    /**
     * The arguments come in a different order from TangoUtils.sendActionMessage, which takes
     * callbackId first. Keep the two in step when changing either one.
     */
    SendActionMessageTask(String linkUrl, String linkText, List recipients, String message, String caption, int callbackId)
    {
        this.linkUrl = linkUrl;
        this.linkText = linkText;
        this.recipients = recipients;
        this.message = message;
        this.caption = caption;
        this.callbackId = callbackId;
    }

    public void run()
    {
        HashMap actionPlatformMap = new HashMap();
        // The PlatformAny entry always carries a fixed link and label. The Android and iOS entries
        // carry the caller's linkUrl and linkText.
        actionPlatformMap.put(Platform.PlatformAny, new MessagingAction("http://www.tango.me", "Check it out!", "text/url"));
        actionPlatformMap.put(Platform.PlatformAndroid, new MessagingAction(linkUrl, linkText, "text/url"));
        actionPlatformMap.put(Platform.PlatformIOS, new MessagingAction(linkUrl, linkText, "text/url"));
        // message is passed in two argument positions, with caption between them.
        SessionFactory.getSession().sendMessageToRecipients(GameActivity.instance, recipients, message, caption, message, actionPlatformMap, new SendActionMessageCallback(this));
    }

    final String linkUrl;
    final String linkText;
    final List recipients;
    final String message;
    final String caption;
    final int callbackId;
}
