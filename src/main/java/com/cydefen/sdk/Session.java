/*
 * Declares the session contract: initialisation, start and stop, intake of URLs and events, and
 * request methods. Many of these come in pairs, an asynchronous form that takes a Callback and
 * returns an int, and a ...Sync form that returns a Response. LogCommandActivity checks
 * isInitialized before anything else and hands log-related URIs to acceptURI. handleUrl yields a
 * HandleUrlResult built from JSON, and the byte-array message senders take a ContentConverter.
 */
package com.cydefen.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

public interface Session {
	/**
	 * Shares the me.tango.sdk.content prefix with the ContentConverter keys; the byte-array
	 * sendMessageToRecipients forms also take rotation as a separate int.
	 */
	public static String CONTENT_ROTATION = "me.tango.sdk.content.rotation";

	/**
	 * The init overloads take either an Activity, or a Context together with an activity class.
	 */
	public boolean init(Activity activity, String appName, String callbackScheme);
	
	/**
	 * Takes the same arguments as the three-argument init; a Context-based twin that also takes an
	 * activity class appears further down.
	 */
	public boolean initForNative (Activity activity, String appName, String callbackScheme);

	public boolean init(Activity activity, String appName, String callbackScheme, EventHandler handler);
	
	public boolean init(Context context);
	
	public boolean init(Context context, Class activityClass, String appName, String callbackScheme, EventHandler handler); 
	
	public boolean initForNative (Context context, Class activityClass, String appName, String callbackScheme);
	
	public void uninit();

	/**
	 * Along with the four- and five-argument init overloads, this is the one place an EventHandler
	 * is supplied.
	 */
	public boolean start(EventHandler handler);

	public void stop();

	/**
	 * While this returns false, LogCommandActivity shows only a notice and forwards no URI.
	 */
	public boolean isInitialized();

	public boolean isAuthenticated();

	public boolean tangoIsInstalled();

	public boolean tangoHasSdkSupport();

	public boolean installTango();

	/**
	 * LogCommandActivity passes the full data URI here, query included, for the logenable,
	 * logdisable and logsend actions.
	 */
	public void acceptURI(String uri);

	public String getVersion();

	public String getEnvironmentName();

	public void logAnalyticsEvent(Map data);

	public int share(Activity activity, String jsonData, Callback callback);

	public int share(Activity activity, SharingData sharingData, List recipients, Callback callback);

	public void processEventNotification(Event event);

	/**
	 * The HandleUrlResult constructor reads its type as an index into HandleUrlResultType and
	 * falls back to HANDLE_URL_RESULT_ERROR when that index is out of range.
	 */
	public HandleUrlResult handleUrl(String urlString);

	public int authenticate(Activity activity, final Callback callback);

	/**
	 * Each ...Sync twin takes timeoutInSeconds and returns a Response. An errorCode of 0 means the result
	 * JSON was parsed; any other code comes with an empty result.
	 */
	public Response authenticateSync(Activity activity, int timeoutInSeconds);

	public int getAllPossessions(Activity activity, Callback callback);

	public Response getAllPossessionsSync(Activity activity, int timeoutInSeconds);

	public int setPossessions(Activity activity, List possessionList, Callback callback);

	public Response setPossessionsSync(Activity activity, int timeoutInSeconds, List possessionList);

	/**
	 * Metrics offers a raw JSON form that includes Value and a computed form without it, matching
	 * the names of these two calls.
	 */
	public int setRawMetrics(Activity activity, List metricsList, Callback callback);

	public Response setRawMetricsSync(Activity activity, int timeoutInSeconds, List metricsList);

	public int getComputedMetrics(Activity activity, List accountIds, List metricsList, Callback callback);

	public Response getComputedMetricsSync(Activity activity, int timeoutInSeconds, List accountIds, List metricsList);

	public int validatePurchase(Activity activity, PurchasedItem item, Callback callback);

	public Response validatePurchaseSync(Activity activity, int timeoutInSeconds, PurchasedItem item);

	public int getAccessToken(Activity activity, Callback callback);

	public Response getAccessTokenSync(Activity activity, int timeoutInSeconds);

	/**
	 * Takes a Response, which bundles a request id, an error code, error text and a parsed JSON
	 * result.
	 */
	public void postSessionUpdate(Response response);

	/**
	 * The id is an int, the same type the asynchronous calls return and that Response.getRequestId
	 * yields as an Integer.
	 */
	public void cancelRequest(int requestId);

	public int getCachedFriends(Activity activity, Callback callback);

	public Response getCachedFriendsSync(Activity activity, int timeoutInSeconds);

	public int getFriendsProfiles(Activity activity, Callback callback);

	public Response getFriendsProfilesSync(Activity activity, int timeoutInSeconds);

	public int sendBragMessageToRecipients(Activity activity, List recipientSgIds, String bragData, String bragMime, final Callback callback);

	public Response sendBragMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipientSgIds, String bragData, String bragMime);

	public int sendInviteMessageToRecipients(Activity activity, List recipients, String elementData, String elementMime, final Callback callback);
	
	public Response sendInviteMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipients, String elementData, String elementMime);

	public int sendGiftMessageToRecipients(Activity activity, List recipientSgIds, String giftData, String giftMime, String messageSpecifier, final Callback callback);

	public Response sendGiftMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipientSgIds, String giftData, String giftMime, String messageSpecifier);
	
	public int resetAuthentication(Activity activity, Callback callback);
	
	public Response resetAuthenticationSync(Activity activity, int timeoutInSeconds);
//GiftingServices

    public int getGifts(Activity activity, Callback callback);

    /**
     * These gifting calls have no Sync twin, so they offer only the int return and the Callback
     * argument.
     */
    public int sendGift(Activity activity, List recipientSgIds, String giftId, Callback callback);

    public int sendInvite(Activity activity, List recipientSgIds, String inviteId, Callback callback);

    public int consumeGifts(Activity activity, List giftIds, Callback callback);
    
    /**
     * Unlike the gifting calls around it, getMyProfile does have a Sync twin.
     */
    public int getMyProfile(Activity activity, final Callback callback);

    public Response getMyProfileSync(Activity activity, int timeoutInSeconds);
    
	public int getGiftingProfiles(Activity activity, String searchQuery, Callback callback);
	
	public int getInvitingProfiles(Activity activity, String searchQuery, Callback callback);
	
	public int getRecentGroupChats(Activity activity, Callback callback);
	
	/**
	 * Here the message content is passed as a single Map; the next two overloads take raw content
	 * bytes instead.
	 */
	public int sendMessageToRecipients(Activity activity, List recipients, String actionPrompt,
		String messagePrompt, String action, Map messageData, Callback callback);
	
	/**
	 * Content and thumbnail arrive as bytes, each with a MIME type, plus a rotation, a key string
	 * and a ContentConverter whose constants name content and thumbnail MIME types and URLs.
	 */
	public int sendMessageToRecipients(Activity activity, List recipients, String actionPrompt,
		String messagePrompt, String action, byte[] content,
		String mimeType, byte[] thumbnail, int rotation,
		String thumbnailMimeType, ContentConverter converter,
		String key, Callback callback);

	/**
	 * Same as the overload above, with an extra providedData map placed between content and
	 * mimeType.
	 */
	public int sendMessageToRecipients(Activity activity, List recipients, String actionPrompt,
			String messagePrompt, String action, byte[] content, Map providedData,
			String mimeType, byte[] thumbnail, int rotation,
			String thumbnailMimeType, ContentConverter converter,
			String key, Callback callback);
	
	/**
	 * Synchronous versions of the three sendMessageToRecipients forms, bounded by timeoutInSeconds.
	 */
	public Response sendMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipientSgIds, String actionPrompt, String messagePrompt,
			String action, Map messageData);
	
	public Response sendMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipientSgIds, String actionPrompt, String messagePrompt,
			String action, byte[] content,
			String mimeType, byte[] thumbnail, int rotation,
			String thumbnailMimeType, ContentConverter converter, String key);
	
	public Response sendMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipientSgIds, String actionPrompt, String messagePrompt,
			String action, byte[] content, Map providedData, 
			String mimeType, byte[] thumbnail, int rotation,
			String thumbnailMimeType, ContentConverter converter, String key);
	
	public int getLeaderboard(Activity activity, List leaderboardMetrics, Callback callback);
	
	public Response getLeaderboardSync(Activity activity, int timeoutInSeconds, List leaderboardMetrics);

}
