/*
 * Holds a url, an action prompt and a MIME type in public fields; the no-argument constructor
 * leaves them at their initial strings, which the three-argument constructor replaces.
 */
package com.cydefen.sdk;

public class MessagingAction {
	public String kUrlKey = "url";
	public String kActionPromptKey = "actionPrompt";
	public String kMimeTypeKey = "mimeType";

	public MessagingAction (String url, String actionPrompt, String mimeType) {
		kUrlKey = url;
		kActionPromptKey = actionPrompt;
		kMimeTypeKey = mimeType;
	}
	
	public MessagingAction () { }
	
	public String getActionPromptKey() {
		return kActionPromptKey;
	}
	
	public String getMimeTypeKey() {
		return kMimeTypeKey;
	}
	
	public String getUrlKey() {
		return kUrlKey;
	}
}
