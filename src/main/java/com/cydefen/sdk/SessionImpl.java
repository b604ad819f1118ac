/*
 * Wraps a native session library behind the Session API and routes its answers back to Java
 * callers. Initialization loads the library, points helper modules at the application context,
 * calls nativeInit and registers broadcast receivers. start then creates the native session, a
 * main-looper Handler and a PostSessionUpdateThread. Each request method calls a native function
 * that returns a request id; asynchronous variants record a callback and AsyncMode for that id,
 * while Sync variants block in getBlockingResponse. Native responses enter through
 * postSessionUpdate into responseMap, where the thread dispatches them according to
 * requestModeMap.
 */
package com.cydefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.prisatro.adutil.AdUtil;
import com.prisatro.ipc.CommunicatorToService;
import com.prisatro.ipc.TaskStateController;
import com.prisatro.iphelper.IpHelper;
import com.prisatro.localstorage.LocalStorage;
import com.prisatro.mail.MailSender;
import com.prisatro.network.Network;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionImpl implements TaskStateController, Session  {
    private static final String TAG = "tango.sdk.Session";
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    // Library loaded when no library name is given.
    private static final String DEFAULT_TANGO_SDK_LIB = "tango_sdk";
    /**
     * Seconds used by getBlockingResponse when the caller passes zero or a negative timeout.
     */
    private static final int DEFAULT_TIMEOUT = 5;

    /**
     * Shared with PostSessionUpdateThread: the thread fills blockingResponseMap and signals
     * notEmpty under this lock, and getBlockingResponse waits on notEmpty under it.
     */
    final Lock lock = new ReentrantLock();
    final Condition notEmpty = lock.newCondition();

    /**
     * Also serves as the started flag: start creates it only while it is null, and stopInternal
     * clears it.
     */
    Handler handler; // the main-thread handler for events and callbacks

    /**
     * Application context; it is non-null only after initP has completed, and initP, init(Context)
     * and bringToForeground check it.
     */
    private Context context;
    /**
     * Activity class that bringToForeground relaunches; set during init and overwritten by most
     * request methods with the caller's Activity class.
     */
    private Class lastActivity;
    private Network m_networkReceiver; // the receiver to handle network changes
    /**
     * Created by start, then joined and cleared by stopInternal.
     */
    private PostSessionUpdateThread m_thread; // the thread to post responses
    private LogCommandReceiver m_logCommandReceiver; // the receiver for VIEW intents with the callback scheme

    /**
     * Holds responses from postSessionUpdate until the thread delivers them; its monitor also
     * guards the thread's wait and running flag. A second response with the same id replaces the
     * first.
     */
    final ConcurrentMap responseMap = new ConcurrentHashMap(); // Integer -> Response
    /**
     * Completed responses of BlockingMode requests: the thread fills it and getBlockingResponse
     * drains it, both under lock.
     */
    final ConcurrentMap blockingResponseMap = new ConcurrentHashMap(); // Integer -> Response
    /**
     * ConcurrentHashMap rejects null values, so a null callback passed to an asynchronous method
     * makes put throw NullPointerException after the native request has already been issued.
     */
    final ConcurrentMap callbackMap = new ConcurrentHashMap(); // Integer -> Callback
    /**
     * The thread delivers a response only once its id appears here, so an id missing from this map
     * keeps its response in responseMap.
     */
    final ConcurrentMap requestModeMap = new ConcurrentHashMap(); // Integer -> SessionMode

    /**
     * Set only by start and cleared by stopInternal; read by processEventNotification before and
     * after posting.
     */
    EventHandler m_eventHandler; // the client's class to receive the events

    /**
     * Native methods throw UnsatisfiedLinkError until initP has loaded the library; among the
     * public methods, only isInitialized catches that error.
     */
    SessionImpl() {}

    private native String nativeGetVersion();
    private native String nativeGetEnvironmentName();
    private native byte[] nativeHandleUrl(String url);
    private native int nativeGetCachedFriends();
    private native int nativeGetRecentGroupChats();
    private native int nativeGetFriendsProfiles();
    private native int nativeGetMyProfile();
    private native int nativeGetInvitingProfiles(String serviceId);
    private native int nativeGetGiftingProfiles(String serviceId);
    private native int nativeGetAllPossessions();
    private native int nativeSetPossessions(String JSON);
    private native int nativeGetLeaderboard(String jsonString);
    private native int nativeSetRawMetrics(String jsonString);
    private native int nativeGetComputedMetrics(String jsonString);
    private native int nativeSendInvite(String[] friends, String jsonData);
    private native int nativeSendInviteMessage(String[] friends, String jsonData, String jsonMessage);
    private native int nativeSendBragMessage(String[] friends, String jsonData, String jsonMessage);
    private native int nativeSendGift(String[] friends, String jsonData);
    private native int nativeSendGiftMessage(String[] friends, String jsonData, String jsonMessage, String jsonGift);
    private native int nativeConsumeGifts(String[] giftIds);
    private native int nativeGetGifts();
    private native int nativeValidatePurchase(String itemId, String receipt, String signature);

    /**
     * platforms and actions are parallel arrays: element i of each comes from the same map entry.
     */
    private native int nativeSendMessages(String[] recipients, String body, String callbackUrl, String similarity, int[] platforms, MessagingAction[] actions);

    //native messaging method with share content.
    private native int nativeSendMessagesWithContent(String[] recipients, String body, String callbackUrl, String similarity,
                                                              byte[] defaultPreview,Map previews,
                                                              String contentType, byte[] contentBody, int contentSize,
                                                              String contentSummary, ContentConverter converter, String poiJson);


    private native int nativeShare(String JSONdata);

    private native int nativeAuthenticate();
    private native int nativeGetAccessToken();
    private native int nativeResetAuthentication();
    private native boolean nativeCreateSession();
    private native void nativeUninit();
    private native void nativeDestroySession();
    private native boolean nativeIsAuthenticated();
    private native boolean nativeIsInitialized();
    private native boolean nativeInit(String appName, String callbackSceme, String options);
    private native void nativeAcceptURI(String uri);
    private native void nativeLogAnalyticsEvent(Map parameters);

    private native boolean nativeInstallTango();
    private native boolean nativeTangoIsInstalled();
    private native boolean nativeTangoHasSdkSupport();

    /**
     * Builds an object with a RawMetrics array from each metric's raw JSON; any exception,
     * including a null list, is logged and yields null, which callers turn into request id 0 or an
     * invalid-JSON response.
     */
    private String convertMetricsToRawJSONArray(List<Metrics> metrics) {
        String result = null;

        try {
            JSONArray array = new JSONArray();
            for (Metrics m : metrics) {
                array.put(m.getRawJSONObject());
            }

            JSONObject obj = new JSONObject();
            obj.put("RawMetrics", array);

            result = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "convertMetricsToRawJSONArray failed: " + e);
        }

        return result;
    }

    /**
     * Builds EncodedAccountIds from ids and ComputedMetrics from each metric's computed JSON, both
     * in list order; as with the raw variant, any exception yields null.
     */
    private String convertMetricsToComputedJSONArray(List<String> ids, List<Metrics> metrics) {
        String result = null;

        try {
            JSONArray idsArray = new JSONArray();
            for (String id : ids) {
                idsArray.put(id);
            }

            JSONArray array = new JSONArray();
            for (Metrics m : metrics) {
                array.put(m.getComputedJSONObject());
            }

            JSONObject obj = new JSONObject();
            obj.put("EncodedAccountIds", idsArray);
            obj.put("ComputedMetrics", array);

            result = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "convertMetricsToComputedJSONArray failed: " + e);
        }

        return result;
    }

    /**
     * Unlike the other converters, this one starts from and returns an empty string on failure,
     * and getLeaderboard and getLeaderboardSync pass that result to native code as it is.
     */
    private String convertLeaderboardMetricsToJSONArray(List<LeaderboardMetric> metrics) {
        String result = "";

        try {
            JSONArray array = new JSONArray();
            for (LeaderboardMetric md : metrics) {
                array.put(md.toJSON());
            }

            JSONObject obj = new JSONObject();
            obj.put("ComputedMetrics", array);

            result = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "convertMetricsToComputedJSONArray failed: " + e);
        }

        return result;
    }

    /**
     * Wraps each possession's JSON in a Possessions array; any exception, including a null list,
     * yields null.
     */
    private String convertPossessionsToJSONArray(List<Possession> possessions) {
        String result = null;

        try {
            JSONArray array = new JSONArray();
            for (Possession p : possessions) {
                array.put(p.getJSONObject());
            }

            JSONObject obj = new JSONObject();
            obj.put("Possessions", array);

            result = obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "convertPossessionsToJSONArray failed: " + e);
        }

        return result;
    }

    /**
     * Registers requestId in BlockingMode, then waits under lock until the thread puts its
     * response into blockingResponseMap, and finally removes and returns that response. The id
     * comes from a native call made before this registration; a response that arrived earlier
     * waits in responseMap until the thread sees the mode.
     */
    private Response getBlockingResponse(int requestId, int timeoutInSeconds) {
        requestModeMap.put(requestId,SessionMode.BlockingMode);

        try {
            // Example: a timeout of 0 or -3 becomes 5 seconds.
            if (timeoutInSeconds <=0)
              timeoutInSeconds = DEFAULT_TIMEOUT;

            lock.lock();
            // Each signalAll wakes all blocked callers, and a caller whose id is still absent
            // waits a full period again, so the total wait can exceed the timeout while other
            // responses keep arriving.
            while (!blockingResponseMap.containsKey(requestId)) {
                // await returns false when the time runs out; the second check catches a response
                // stored just as the wait expired.
                if (!notEmpty.await(timeoutInSeconds, TimeUnit.SECONDS)
                        && !blockingResponseMap.containsKey(requestId)) {
                    // The id stays in requestModeMap, so a response arriving later for it is still
                    // moved into blockingResponseMap.
                    return new Response(requestId,ErrorCode.TANGO_SDK_SYNC_TIMEOUT.getValue(),"operation timeout",null);
                }
            }

            Response response = (Response) blockingResponseMap.get(requestId);

            blockingResponseMap.remove(requestId);
            return response;
        } catch (Exception e) {
            // An interrupt during await also yields the timeout response; the finally block
            // releases the lock on every return path.
            return new Response(requestId,ErrorCode.TANGO_SDK_SYNC_TIMEOUT.getValue(),"operation timeout",null);
        } finally {
            lock.unlock();
        }
    }

    /**
     * this.context doubles as the initialized flag and is set only after every step succeeds. A
     * failed call therefore leaves the object open to another attempt, while a call after success
     * logs a warning and returns true without doing anything.
     */
    private boolean initP(Context context, String appName, String callbackScheme, Class lastActivity, String libName) {
        Log.v(TAG, "initP(context=" + context + " appName=" + appName + " callbackScheme=" + callbackScheme + ")");

        boolean status = true;

        if (this.context != null)
            Log.w(TAG, "initP: already initialized, ignoring");
        else {
            if (TextUtils.isEmpty(libName)) {
                // A null or empty libName falls back to the default library.
                libName = DEFAULT_TANGO_SDK_LIB;
            }
            try {
                Log.i(TAG, "initP: loading" + libName);
                System.loadLibrary(libName);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "initP: cannot load " + libName + " Error: " + e);
                // Returns before any context or receiver is set up.
                return false;
            }
            // Helpers and receivers are given the application context, not the passed Activity or
            // Context.
            Context ctx = context.getApplicationContext();

            // Helper modules get the context before nativeInit runs, and receivers are registered
            // only when both steps succeed, so a failure leaves no receiver registered.
            if (!updateDriversContext(ctx)) {
                Log.e(TAG, "initP: updateDriverContext failed");

                status = false;
            } else if (!nativeInit(appName, callbackScheme, "")) {
                Log.e(TAG, "initP: nativeInit failed");
                status = false;
            } else {
                registerNetworkReceiver(ctx);
                registerLogCommandReceiver(ctx, callbackScheme);
                this.lastActivity = lastActivity;
                this.context = ctx;
            }
        }
        return status;
    }

    private void registerNetworkReceiver(Context context) {
        Log.v(TAG, "Registering Network receiver for " + CONNECTIVITY_CHANGE_ACTION);

        // Network receives connectivity-change broadcasts; its static context was already set by
        // updateDriversContext.
        IntentFilter intentFilter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);
        m_networkReceiver = new Network();
        context.registerReceiver(m_networkReceiver, intentFilter);
    }

    private void registerLogCommandReceiver(Context context, String callbackScheme) {
        Log.v(TAG, "Registering LogCommand receiver for scheme " + callbackScheme);

        // Matches only VIEW intents whose data URI uses callbackScheme.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);
        intentFilter.addDataScheme(callbackScheme);
        m_logCommandReceiver = new LogCommandReceiver();
        context.registerReceiver(m_logCommandReceiver, intentFilter);
    }

    /**
     * Points each helper module at context and registers this object as CommunicatorToService's
     * task state controller. It returns false for a null context or when any step throws; steps
     * completed before the exception stay applied.
     */
    private boolean updateDriversContext(Context context) {
        boolean ret = false;

        Log.v(TAG, "updateDriversContext(" + context + ")");

        if (context == null) {
            Log.e(TAG, "updateDriversContext: invalid parameter, no context");
        } else {
            try {
                LocalStorage.updateContext(context);
                IpHelper.updateContext(context);
                CommunicatorToService.getInstance().init(context);
                CommunicatorToService.getInstance().setTaskStateController(this);
                MailSender.getInstance().init(context);
                Network.updateContext(context);
                AdUtil.updateContext(context, null);

                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "updateDriverContext failed: " + e);
            }
        }

        return ret;
    }

    public void acceptURI(String uri) {
        this.nativeAcceptURI(uri);
    }

    /**
     * Pattern shared by the asynchronous methods: the callback is stored before the mode, because
     * the thread acts only once the mode is present and then looks up the callback. A response
     * that is already in responseMap waits there until the mode is added.
     */
    public int authenticate(Activity activity,Callback callback) {
        lastActivity = activity.getClass();
        int requestId = this.nativeAuthenticate();
        callbackMap.put(requestId,callback);

        requestModeMap.put(requestId,SessionMode.AsyncMode);
        return requestId;
    }

    /**
     * Pattern shared by the Sync methods: the native call's id goes straight into
     * getBlockingResponse, which blocks the calling thread for up to the timeout.
     */
    public Response authenticateSync(Activity activity, int timeoutInSeconds) {
        lastActivity = activity.getClass();
        return getBlockingResponse(this.nativeAuthenticate(),timeoutInSeconds);
    }

    /**
     * NEW_TASK allows starting from the application context, which is not an Activity, and
     * SINGLE_TOP reuses the activity if it is already on top instead of creating another one.
     */
    public void bringToForeground() {
        Log.v(TAG, "bringToForeground()");

        if (this.context == null)
            Log.e(TAG, "bringToForeground: no context");
        else if (this.lastActivity == null)
            Log.e(TAG, "bringToForeground: last activity is not set");
        else {
            Intent i = new Intent(this.context, this.lastActivity);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            try {
                Log.v(TAG, "bringAppToForeground: " + i);

                this.context.getApplicationContext().startActivity(i);
            }
            catch (Exception e) {
                Log.e(TAG, "bringAppToForeground failed: " + e);
            }
        }
    }

    /**
     * Forgets the callback and mode; a response that arrives afterwards finds no mode and stays in
     * responseMap.
     */
    public synchronized void cancelRequest(int requestId) {
        callbackMap.remove(requestId);
        requestModeMap.remove(requestId);
    }

    public int consumeGifts(Activity activity, List giftIds, Callback callback) {
        lastActivity = activity.getClass();

        // toArray copies the list into a String array; an element that is not a String throws
        // ArrayStoreException.
        int requestId = this.nativeConsumeGifts((String[]) giftIds.toArray(new String[giftIds.size()]));

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public int getAccessToken(Activity activity,Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetAccessToken();
        callbackMap.put(requestId,callback);
        requestModeMap.put(requestId,SessionMode.AsyncMode);
        return requestId;
    }

    public Response getAccessTokenSync(Activity activity, int timeoutInSeconds) {
        lastActivity = activity.getClass();
        return getBlockingResponse(nativeGetAccessToken(),timeoutInSeconds);
    }

    public int getAllPossessions(Activity activity, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeGetAllPossessions();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public Response getAllPossessionsSync(Activity activity, int timeoutInSeconds) {
        lastActivity = activity.getClass();
        return getBlockingResponse(nativeGetAllPossessions(),timeoutInSeconds);
    }

    public int getCachedFriends(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetCachedFriends();
        callbackMap.put(requestId,callback);
        requestModeMap.put(requestId,SessionMode.AsyncMode);
        return requestId;
    }

    public Response getCachedFriendsSync(Activity activity,int timeoutInSeconds) {
        lastActivity = activity.getClass();
        return getBlockingResponse(nativeGetCachedFriends(),timeoutInSeconds);
    }

    /**
     * Returns 0 without a native call when the lists cannot be converted to JSON; no callback is
     * stored in that case.
     */
    public int getComputedMetrics(Activity activity, List ids, List metrics, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = 0;

        String JSONdata = convertMetricsToComputedJSONArray(ids, metrics);

        if (JSONdata != null) {
            requestId = nativeGetComputedMetrics(JSONdata);
            callbackMap.put(requestId, callback);
            requestModeMap.put(requestId, SessionMode.AsyncMode);
        }

        return requestId;
    }

    /**
     * A conversion failure yields a response with request id 0 and the invalid-JSON code, without
     * blocking.
     */
    public Response getComputedMetricsSync(Activity activity, int timeoutInSeconds, List ids, List metrics) {
        lastActivity = activity.getClass();

        String JSONdata = convertMetricsToComputedJSONArray(ids, metrics);
        Response resp;
        if (JSONdata == null)
        {
            resp =  new Response(0, ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(), "List of metrics cannot be represented as JSON object", null);
        }
        else
        {
            resp = getBlockingResponse(nativeGetComputedMetrics(JSONdata),timeoutInSeconds);
        }
        return resp;
    }

    public String getEnvironmentName() {
        return this.nativeGetEnvironmentName();
    }

    public int getFriendsProfiles(Activity activity, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeGetFriendsProfiles();

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public Response getFriendsProfilesSync(Activity activity, int timeoutInSeconds) {
        lastActivity = activity.getClass();
        return getBlockingResponse(nativeGetFriendsProfiles(),timeoutInSeconds);
    }

    public int getGiftingProfiles(Activity activity, String serviceId, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeGetGiftingProfiles(serviceId);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public int getGifts(Activity activity, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = this.nativeGetGifts();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public int getInvitingProfiles(Activity activity, String serviceId, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeGetInvitingProfiles(serviceId);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    /**
     * Unlike the other request methods, this one leaves lastActivity unchanged.
     */
    public int getLeaderboard(Activity activity,  List metrics, Callback callback) {

        String jsonString = convertLeaderboardMetricsToJSONArray(metrics);
        int requestId = this.nativeGetLeaderboard(jsonString);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public Response getLeaderboardSync(Activity activity, int timeoutInSeconds, List metrics) {
        lastActivity = activity.getClass();

        String jsonString = convertLeaderboardMetricsToJSONArray(metrics);
        return getBlockingResponse(this.nativeGetLeaderboard(jsonString), timeoutInSeconds);
    }

    public int getMyProfile(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetMyProfile();
        callbackMap.put(requestId,callback);
        requestModeMap.put(requestId,SessionMode.AsyncMode);
        return requestId;
    }

    public Response getMyProfileSync(Activity activity, int timeoutInSeconds) {
        lastActivity = activity.getClass();
        return getBlockingResponse(nativeGetMyProfile(),timeoutInSeconds);
    }

    public int getRecentGroupChats(Activity activity,Callback callback) {
        lastActivity = activity.getClass();

        int requestId = this.nativeGetRecentGroupChats();

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public String getVersion() {
        return nativeGetVersion();
    }

    /**
     * Decodes the native bytes as UTF-8 for HandleUrlResult; the catch branch returns null, though
     * every Java platform must support UTF-8.
     */
    public HandleUrlResult handleUrl(String url) {
        byte[] jsonBytes = this.nativeHandleUrl(url);

        HandleUrlResult handleUrlResultObject = null;
        try {
            handleUrlResultObject = new HandleUrlResult(new String(jsonBytes, "UTF-8"));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            Log.v(TAG, "Unsupported Encoding");
        }

        return handleUrlResultObject;
    }

    /**
     * Uses the Activity both as the context and as the relaunch target, then starts without an
     * event handler; unless an earlier start set one, processEventNotification then drops every
     * event.
     */
    public synchronized boolean init(Activity activity, String appName, String callbackScheme) {
        Log.v(TAG, "init(activity=" + activity + " appName=" + appName + " callbackScheme=" + callbackScheme + ")");

        if (!initP(activity, appName, callbackScheme, activity.getClass(), null))
            return false;
        return start(null);
    }

    /**
     * If already initialized, initP returns true; start then either starts the session or, when it
     * is already started, keeps the existing event handler and ignores this one.
     */
    public synchronized boolean init(Activity activity, String appName, String callbackScheme, EventHandler eventHandler) {
        Log.v(TAG, "init(activity=" + activity + " appName=" + appName + " callbackScheme=" + callbackScheme + " eventHandler=" + eventHandler + ")");

        if (!initP(activity, appName, callbackScheme, activity.getClass(), null))
            return false;
        return start(eventHandler);
    }

    /**
     * Reads settings from the manifest meta-data: the app id and scheme keys are required, the
     * main activity key falls back to the package's ACTION_MAIN activity, and the lib key selects
     * the library. It never calls start, so afterwards no handler or thread exists.
     */
    public synchronized boolean init(Context androidContext) {
        String packageName = androidContext.getPackageName();
        Log.v(packageName, "init(context=" + androidContext + ")");

        boolean ret = false;
        // An earlier successful initialization counts as success.
        if (context != null) {
            Log.v(packageName, "init: already initialized, ignoring");
            ret = true;
        } else {
            String appName, callbackScheme, mainActivityString, libName;
            // All four stay null when the application has no meta-data bundle, which then fails
            // the app id check.
            appName = callbackScheme = mainActivityString = libName = null;
            Bundle bundle;
            try {
                PackageManager packageManager = androidContext.getPackageManager();
                ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                bundle = ai.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(packageName, "init: cannot get metadata: could not find package '" + packageName + "'");
                return ret;
            }

            if (bundle != null) {
                appName = bundle.getString("tango_sdk_app_id");
                callbackScheme = bundle.getString("tango_sdk_scheme");
                mainActivityString = bundle.getString("tango_sdk_main_activity");
                libName = bundle.getString("tango_sdk_lib");
            }

            Log.v(packageName, "init: app_id=" + appName + " scheme=" + callbackScheme + "' main_activity=" + mainActivityString);

            if (TextUtils.isEmpty(appName)) {
                Log.e(packageName, "init: no metadata key 'tango_sdk_app_id', cannot determine App ID");
            } else if (TextUtils.isEmpty(callbackScheme)) {
                Log.e(packageName, "init: no metadata key 'tango_sdk_scheme', cannot determine App ID");
            } else {
                if (TextUtils.isEmpty(mainActivityString)) {
                    Log.v(packageName, "init: no metadata key 'tango_sdk_main_activity', detecting action.MAIN");

                    Intent contextMainIntent = new Intent(Intent.ACTION_MAIN);
                    contextMainIntent.setPackage(packageName);
                    // Resolves the activity that handles ACTION_MAIN within this package; it is
                    // null when none matches.
                    ResolveInfo ri = androidContext.getPackageManager().resolveActivity(contextMainIntent, 0);
                    if (ri != null && ri.activityInfo != null) {
                        mainActivityString = ri.activityInfo.name;
                        Log.v(packageName, "init: detected main activity " + mainActivityString);
                    }

                    if (TextUtils.isEmpty(mainActivityString)) {
                        Log.e(packageName, "init: cannot detect main activity and no metadata key 'tango_sdk_main_activity'");
                        return ret;
                    }
                }

                // get main activity
                Class mainActivity;
                try {
                    // Class.forName needs a fully qualified class name; activityInfo.name is
                    // already one.
                    mainActivity = Class.forName(mainActivityString);
                } catch (Exception e) {
                    Log.e(packageName, "init: cannot find class for main activity '" + mainActivityString + "' : " + e + ".");
                    return ret;
                }

                ret = initP(androidContext, appName, callbackScheme, mainActivity, libName);
            }
        }

        return ret;
    }

    /**
     * Lets a non-Activity context choose the class that bringToForeground relaunches.
     */
    public synchronized boolean init(Context context, Class launchActivity, String appName, String callbackScheme, EventHandler eventHandler) {
        Log.v(TAG, "init(context=" + context + " launchActivity=" + launchActivity + " appName=" + appName + " callbackScheme=" + callbackScheme + " eventHandler=" + eventHandler + ")");

        if (!initP(context, appName, callbackScheme, launchActivity, null))
            return false;
        return start(eventHandler);
    }

    /**
     * Initializes without calling start; until start runs, no handler or thread exists and
     * responses from postSessionUpdate collect in responseMap.
     */
    public synchronized boolean initForNative(Activity activity, String appName, String callbackScheme) {
        Log.v(TAG, "initForNative(activity=" + activity + " appName=" + appName + " callbackScheme=" + callbackScheme + ")");

        return initP(activity, appName, callbackScheme, activity.getClass(), null);
    }

    public synchronized boolean initForNative(Context context, Class launchActivity, String appName, String callbackScheme) {
        Log.v(TAG, "initForNative(context=" + context + " launchActivity=" + launchActivity + " appName=" + appName + " callbackScheme=" + callbackScheme + ")");

        return initP(context, appName, callbackScheme, launchActivity, null);
    }

    public boolean installTango(){
        Log.v(TAG, "installTango");
        return this.nativeInstallTango();
    }

    public boolean isAuthenticated() {
        return this.nativeIsAuthenticated();
    }

    /**
     * Returns false instead of throwing when the library has not been loaded yet.
     */
    public boolean isInitialized() {
        boolean bInitialized = false;
        try {
            bInitialized = nativeIsInitialized();
        } catch (UnsatisfiedLinkError e) {
            Log.v(TAG, "SDK JNI library is not loaded");
        }

        return bInitialized;
    }

    public void logAnalyticsEvent(Map parameters) {
        this.nativeLogAnalyticsEvent(parameters);
    }

    /**
     * Entry point for native responses, on whatever thread delivers them. put and notifyAll happen
     * under the responseMap monitor, so the thread cannot miss the wakeup between its empty check
     * and its wait.
     */
    public void postSessionUpdate(Response response) {
        Log.v(TAG, "postSessionUpdate: rid=" + response.getRequestId());

        synchronized (responseMap) {
            responseMap.put(response.requestId,response);
            responseMap.notifyAll();
        }
    }

    /**
     * Events are dropped unless start() was given an event handler. start() creates handler in the
     * same step, and handleEvent runs on the main thread. stopInternal may clear both meanwhile, so
     * each is read once, and an event that runs after the stop is dropped.
     */
    public void processEventNotification(final Event event) {
        Log.v(TAG, "processEventNotification: eid=" + event.eventCode);

        Handler eventPoster = handler;
        if (m_eventHandler == null || eventPoster == null)
            Log.v(TAG, "processEventNotification: eid=" + event.eventCode + ": no event handler, skipping");
        else
            eventPoster.post(new Runnable() {
                public void run() {
                    EventHandler eventHandler = m_eventHandler;
                    if (eventHandler != null)
                        eventHandler.handleEvent(event);
                }
            });
    }

    public int resetAuthentication(Activity activity,Callback callback) {
        lastActivity = activity.getClass();
        int requestId = this.nativeResetAuthentication();
        callbackMap.put(requestId,callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response resetAuthenticationSync(Activity activity, int timeoutInSeconds) {
        lastActivity = activity.getClass();
        return getBlockingResponse(this.nativeResetAuthentication(),timeoutInSeconds);
    }

    public int sendBragMessageToRecipients(Activity activity, List recipients, String queryData, String messageData, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeSendBragMessage((String[]) recipients.toArray(new String[recipients.size()]), queryData, messageData);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public Response sendBragMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipients, String queryData, String messageData) {
        lastActivity = activity.getClass();
        return getBlockingResponse(nativeSendBragMessage((String[]) recipients.toArray(new String[recipients.size()]), queryData, messageData),timeoutInSeconds);
    }

    public int sendGift(Activity activity, List recipients, String productId, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeSendGift((String[]) recipients.toArray(new String[recipients.size()]), productId);

        callbackMap.put(requestId,callback);
        requestModeMap.put(requestId,SessionMode.AsyncMode);

        return requestId;
    }

    public int sendGiftMessageToRecipients(Activity activity, List recipients, String alternativeText, String queryData, String messageData, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeSendGiftMessage((String[]) recipients.toArray(new String[recipients.size()]), alternativeText, queryData, messageData);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public Response sendGiftMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipients, String alternativeText, String queryData, String messageData) {
            lastActivity = activity.getClass();
            return getBlockingResponse(nativeSendGiftMessage((String[]) recipients.toArray(new String[recipients.size()]), alternativeText, queryData, messageData),timeoutInSeconds);
    }

    public int sendInvite(Activity activity, List friends, String jsonData, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeSendInvite((String[]) friends.toArray(new String[friends.size()]), jsonData);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public int sendInviteMessageToRecipients(Activity activity, List friends, String jsonData, String jsonMessage, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeSendInviteMessage((String[]) friends.toArray(new String[friends.size()]), jsonData, jsonMessage);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public Response sendInviteMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List friends,String jsonData, String jsonMessage) {
        lastActivity = activity.getClass();
        return getBlockingResponse(nativeSendInviteMessage((String[]) friends.toArray(new String[friends.size()]), jsonData, jsonMessage),timeoutInSeconds);
    }

    public int sendMessageToRecipients(Activity activity, List recipients, String body, String callbackUrl, String similarity, Map actions, Callback callback) {
        lastActivity = activity.getClass();

        // Without actions, native code gets an empty platforms array and a null actions array.
        int[] platforms = new int[actions != null ? actions.size() : 0];
        MessagingAction[] actionArray = null;

        if (actions != null) {
            actionArray = new MessagingAction[actions.size()];
            int i = 0;
            // Example: {A to x, B to y} yields platforms [A value, B value] and actions [x, y] in
            // the map's iteration order; keys must be Platform and values MessagingAction, or the
            // casts throw ClassCastException.
            for (Map.Entry entry : (Set<Map.Entry>) actions.entrySet()) {
                platforms[i] = ((Platform) entry.getKey()).getValue();
                actionArray[i] = (MessagingAction) entry.getValue();
                i++;
            }
        }

        int requestId = nativeSendMessages((String[]) recipients.toArray(new String[recipients.size()]), body, callbackUrl, similarity, platforms, actionArray);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public int sendMessageToRecipients(Activity activity, List recipients, String body, String callbackUrl, String similarity, byte[] defaultPreview,
                                       String contentType, byte[] contentBody, int contentSize, String contentSummary, ContentConverter converter,
                                       String poiJson, Callback callback) {
        // Delegates with previews set to null.
        return sendMessageToRecipients(activity, recipients, body, callbackUrl, similarity, defaultPreview, null, contentType, contentBody, contentSize, contentSummary, converter, poiJson, callback);
    }


    public int sendMessageToRecipients(Activity activity, List recipients, String body, String callbackUrl, String similarity, byte[] defaultPreview, Map previews,
                                       String contentType, byte[] contentBody, int contentSize, String contentSummary, ContentConverter converter,
                                       String poiJson, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = nativeSendMessagesWithContent(
                (String[]) recipients.toArray(new String[recipients.size()]),
                body,
                callbackUrl,
                similarity,
                defaultPreview,
                previews,
                contentType,
                contentBody,
                contentSize,
                contentSummary,
                converter,
                poiJson);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    /**
     * Builds the same parallel arrays as the asynchronous version before blocking.
     */
    public Response sendMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipients, String body, String callbackUrl, String similarity, Map actions) {
        lastActivity = activity.getClass();

        int[] platforms = new int[actions != null ? actions.size() : 0];
        MessagingAction[] actionArray = null;

        if (actions != null) {
            actionArray = new MessagingAction[actions.size()];
            int i = 0;
            for (Map.Entry entry : (Set<Map.Entry>) actions.entrySet()) {
                platforms[i] = ((Platform) entry.getKey()).getValue();
                actionArray[i] = (MessagingAction) entry.getValue();
                i++;
            }
        }

        return getBlockingResponse(nativeSendMessages((String[]) recipients.toArray(new String[recipients.size()]), body, callbackUrl, similarity, platforms, actionArray),timeoutInSeconds);
    }

    public Response sendMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipients, String body, String callbackUrl, String similarity, byte[] defaultPreview,
                                                String contentType, byte[] contentBody, int contentSize, String contentSummary, ContentConverter converter, String poiJson) {
        // Delegates with previews set to null.
        return sendMessageToRecipientsSync(activity, timeoutInSeconds, recipients, body, callbackUrl, similarity, defaultPreview, null, contentType, contentBody, contentSize, contentSummary, converter, poiJson);
    }

    public Response sendMessageToRecipientsSync(Activity activity, int timeoutInSeconds, List recipients, String body, String callbackUrl, String similarity, byte[] defaultPreview, Map previews,
                                                String contentType, byte[] contentBody, int contentSize, String contentSummary, ContentConverter converter, String poiJson) {
        lastActivity = activity.getClass();

        return getBlockingResponse(nativeSendMessagesWithContent((String[]) recipients.toArray(new String[recipients.size()]), body, callbackUrl, similarity, defaultPreview, previews,
                contentType, contentBody, contentSize, contentSummary, converter, poiJson),timeoutInSeconds);
    }

    /**
     * Returns 0 without a native call, and without storing the callback, when the possessions
     * cannot be converted.
     */
    public int setPossessions(Activity activity, List possessions, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = 0;

        String JSONdata = convertPossessionsToJSONArray(possessions);

        if (JSONdata != null) {
            requestId = nativeSetPossessions(JSONdata);
            callbackMap.put(requestId, callback);
            requestModeMap.put(requestId, SessionMode.AsyncMode);
        }

        return requestId;
    }

    public Response setPossessionsSync(Activity activity, int timeoutInSeconds, List possessions) {
        lastActivity = activity.getClass();
        String JSONdata = convertPossessionsToJSONArray(possessions);
        Response resp;
        if (JSONdata == null)
        {
            resp = new Response(0, ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(), "List of possessions cannot be represented as JSON object", null);
        }
        else
        {
            resp = getBlockingResponse(nativeSetPossessions(JSONdata),timeoutInSeconds);
        }
        return resp;
    }

    public int setRawMetrics(Activity activity, List metrics, Callback callback) {
        lastActivity = activity.getClass();

        int requestId = 0;

        // A conversion failure makes this method return 0 with no callback stored.
        String JSONdata = convertMetricsToRawJSONArray(metrics);

        if (JSONdata != null) {
            requestId = nativeSetRawMetrics(JSONdata);
            callbackMap.put(requestId, callback);
            requestModeMap.put(requestId, SessionMode.AsyncMode);
        }

        return requestId;
    }

    public Response setRawMetricsSync(Activity activity, int timeoutInSeconds, List metrics) {
        lastActivity = activity.getClass();
        String JSONdata = convertMetricsToRawJSONArray(metrics);

        Response resp;
        if (JSONdata == null)
        {
            resp = new Response(0, ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(), "List of metrics cannot be represented as JSON object", null);
        }
        else
        {
            resp = getBlockingResponse(nativeSetRawMetrics(JSONdata),timeoutInSeconds);
        }
        return resp;
    }

    /**
     * Returns 0 when SharingData cannot produce JSON for these recipients; otherwise delegates to
     * the string overload.
     */
    public int share(final Activity activity, final SharingData data, final List recipients, final Callback callback) {
        int ret = 0;

        final String JSONdata = data.toJSONStringWithRecipients(activity, recipients);

        if (JSONdata == null)
            Log.v(TAG, "share(): cannot convert SharingData object into JSON");
        else {
            ret = share(activity, JSONdata, callback);
        }

        return ret;
    }

    public int share(Activity activity, String JSONdata, Callback callback) {
        lastActivity = activity.getClass();

        // JSONdata goes to native code unchanged; only the SharingData overload builds it.
        int requestId = nativeShare(JSONdata);

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    /**
     * A non-null handler means the session is already started, so this returns true without
     * changes. The event handler and the main-looper Handler are set before the thread starts,
     * because the thread posts callbacks through handler.
     */
    public synchronized boolean start(EventHandler eventHandler) {
        Log.v(TAG, "start");

        boolean status = true;
        if (handler != null) {
            Log.v(TAG, "start: already started, ingoring");
        } else if (!nativeCreateSession()) {
            Log.e(TAG, "start: nativeCreateSession failed");
            status = false;
        } else {
            m_eventHandler = eventHandler;

            // Bound to the main looper, so callbacks and events run on the UI thread whichever
            // thread calls start.
            handler = new Handler(Looper.getMainLooper());

            m_thread = new PostSessionUpdateThread(this, this);
            m_thread.start();
        }

        return status;
    }

    public synchronized void stop() {
        // Only logs a warning; it stops nothing.
        Log.w(TAG, "No need to call stop() inside onDestroy() of your Activity anymore, tango session will be unintialized when your app exits !");
    }

    /**
     * Undoes start in reverse order. The thread is told to stop and is joined first, so nothing
     * posts through handler afterwards. Then the event handler is cleared, the native session is
     * destroyed, and handler is nulled last, which lets start run again.
     */
    protected synchronized  void stopInternal() {
        Log.v(TAG, "stopInternal");

        if (handler == null)
            Log.v(TAG, "stopInternal: already stopped, ignoring.");
        else {
            if (m_thread != null) {
                // stop the thread
                m_thread.setStopped();

                // wait for the thread to exit
                try {
                    // An interrupted join is ignored, and shutdown continues.
                    m_thread.join();
                } catch (InterruptedException e) {
                }
                m_thread = null;
            }

            m_eventHandler = null;

            nativeDestroySession();

            handler = null;
        }
    }

    public boolean tangoHasSdkSupport(){
        Log.v(TAG, "tangoHasSdkSupport");
        return this.nativeTangoHasSdkSupport();
    }

    public boolean tangoIsInstalled(){
        Log.v(TAG, "tangoIsInstalled");
        return this.nativeTangoIsInstalled();
    }

    public synchronized void uninit() {
        Log.v(TAG, "uninit");
        Log.w(TAG, "uninit: Uninit is deprectated, calling stop() instead");
        // Delegates to stop, so it also only logs.
        stop();
    }

    public int validatePurchase(Activity activity, PurchasedItem product, Callback callback) {
        lastActivity = activity.getClass();

        // The purchase's item id, receipt and signature go to native validation in that order.
        int requestId = this.nativeValidatePurchase
        (
            product.getItemId(),
            product.getReceipt(),
            product.getSignature()
        );

        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);

        return requestId;
    }

    public Response validatePurchaseSync(Activity activity, int timeoutInSeconds, PurchasedItem product) {
        lastActivity = activity.getClass();
        // The three purchase fields are read before any blocking; a null product throws
        // NullPointerException before the native call.
        return getBlockingResponse(this.nativeValidatePurchase(
                                                product.getItemId(),
                                                product.getReceipt(),
                                                product.getSignature()),
                                   timeoutInSeconds);
    }
}
