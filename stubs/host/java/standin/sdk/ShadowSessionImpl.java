/*
 * Stand-in for the social SDK's native core libtango_sdk (not rebuilt): the natives of SessionImpl,
 * a plain sign-in and social service. Every call is recorded in standin.Recorder.CORE. Each request
 * gets a new id and is answered on the core's own thread through SessionImpl.postSessionUpdate,
 * computed from the core's state and the request: sign-in only while the social app
 * (com.prisatro.production) is installed; profile, friends, group chats and gift inbox from an
 * account JSON file (system property sdk.account, else standin/sdk/account.json on the class
 * path); possessions and metric values that are set are kept. Without an active network the
 * answers wait until a later request finds the network back.
 * Robolectric keeps app statics across tests: reset() gives the next test a new process's session
 * and core, as Android would.
 */
package standin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import com.cydefen.sdk.ContentConverter;
import com.cydefen.sdk.ErrorCode;
import com.cydefen.sdk.HandleUrlResultType;
import com.cydefen.sdk.MessagingAction;
import com.cydefen.sdk.Response;
import com.cydefen.sdk.RollUpCode;
import com.cydefen.sdk.SessionFactory;
import com.cydefen.sdk.SessionImpl;
import com.prisatro.ipc.CommunicatorToService;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import standin.Recorder;

@Implements(SessionImpl.class)
public class ShadowSessionImpl {
	public static final String TANGO_PACKAGE = "com.prisatro.production";
	private static final ExecutorService core = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "sdk-core");
		t.setDaemon(true);
		return t;
	});
	private static int nextId;
	private static boolean initialized, authenticated;
	private static JSONObject account;
	private static final Map<String, JSONObject> possessions = new LinkedHashMap<>();
	private static final Map<String, List<Double>> metrics = new HashMap<>();
	private static final List<Runnable> held = new ArrayList<>();

	@RealObject
	SessionImpl session;

	/** A new process: the old session stopped, a new one in SessionFactory, the core's state cleared. */
	public static void reset() {
		// Reflection reaches the private SessionFactory.session field and
		// SessionImpl.stopInternal, so the old session is stopped before a fresh instance replaces
		// it; any reflection failure becomes IllegalStateException.
		try {
			Field f = SessionFactory.class.getDeclaredField("session");
			f.setAccessible(true);
			Method stop = SessionImpl.class.getDeclaredMethod("stopInternal");
			stop.setAccessible(true);
			stop.invoke(f.get(null));
			Constructor<SessionImpl> c = SessionImpl.class.getDeclaredConstructor();
			c.setAccessible(true);
			f.set(null, c.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		synchronized (ShadowSessionImpl.class) {
			nextId = 0;
			initialized = authenticated = false;
			account = null;
			possessions.clear();
			metrics.clear();
			held.clear();
		}
	}

	private interface Answer {
		Object get() throws Exception;
	}

	private static final class Refused extends RuntimeException {
		final int code;

		Refused(ErrorCode code, String text) {
			super(text);
			this.code = code.getValue();
		}
	}

	private static void rec(String method, Object... args) {
		Recorder.CORE.call("SessionImpl." + method, args);
	}

	/** Records the request, gives it a new id and queues its answer. */
	private int request(Answer answer, String method, Object... args) {
		rec(method, args);
		synchronized (ShadowSessionImpl.class) {
			int id = ++nextId;
			int code = 0;
			String text = "";
			byte[] data = null;
			try {
				// The answer is computed now, from the state at request time, even if posting
				// waits for the network; Refused gives its own code, and any other exception gives
				// TANGO_SDK_WRAPPER_INVALID_JSON, both with null data.
				data = answer.get().toString().getBytes(StandardCharsets.UTF_8);
			} catch (Refused e) {
				code = e.code;
				text = e.getMessage();
			} catch (Exception e) {
				code = ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue();
				text = "bad request: " + e.getMessage();
			}
			final Response response = new Response(id, code, text, data);
			final SessionImpl target = session;
			held.add(() -> target.postSessionUpdate(response));
			// Queued answers, including earlier ones held while offline, go to the single core
			// thread in request order; when offline, this answer just joins the queue.
			if (online()) {
				for (Runnable r : held)
					core.execute(r);
				held.clear();
			}
			return id;
		}
	}

	private static boolean online() {
		NetworkInfo n = ((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return n != null && n.isConnected();
	}

	private static boolean installed() {
		try {
			RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(TANGO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static JSONObject account() throws Exception {
		if (account == null) {
			String path = System.getProperty("sdk.account");
			try (InputStream in = path != null ? new FileInputStream(path)
					: ShadowSessionImpl.class.getResourceAsStream("account.json")) {
				account = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			if (!account.has("Gifts"))
				account.put("Gifts", new JSONArray());
		}
		return account;
	}

	private static String me() throws Exception {
		return account().getJSONObject("Profile").getString("AccountId");
	}

	private static JSONObject signIn() throws Exception {
		if (!installed())
			throw new Refused(ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED, "Tango app is not installed");
		authenticated = true;
		return new JSONObject().put("AccountId", me());
	}

	private static JSONArray friends(String query) throws Exception {
		JSONArray all = account().getJSONArray("Friends"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject f = all.getJSONObject(i);
			// Matching is a case-insensitive substring test on first and last name joined by a
			// space; a null or empty query keeps every friend.
			String name = (f.optString("FirstName") + " " + f.optString("LastName")).toLowerCase();
			if (TextUtils.isEmpty(query) || name.contains(query.toLowerCase()))
				out.put(f);
		}
		return out;
	}

	/** Recipients that are friends are sent to, the others fail. */
	private static JSONObject delivery(String[] to) throws Exception {
		Set<String> ids = new HashSet<>();
		JSONArray all = friends(null), sent = new JSONArray(), failed = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			ids.add(all.getJSONObject(i).getString("AccountId"));
		for (String r : to == null ? new String[0] : to)
			(ids.contains(r) ? sent : failed).put(r);
		return new JSONObject().put("Sent", sent).put("Failed", failed);
	}

	private static double roll(List<Double> v, int code) {
		// Example over kept values 3, 7, 5: MIN gives 3, MAX 7, SUM 15, COUNT 3, and any other
		// code gives the last value, 5.
		double r = code == RollUpCode.ROLLUP_MIN.getValue() ? Double.MAX_VALUE
				: code == RollUpCode.ROLLUP_MAX.getValue() ? -Double.MAX_VALUE : 0;
		for (double d : v)
			r = code == RollUpCode.ROLLUP_MIN.getValue() ? Math.min(r, d)
					: code == RollUpCode.ROLLUP_MAX.getValue() ? Math.max(r, d)
					: code == RollUpCode.ROLLUP_SUM.getValue() ? r + d
					: code == RollUpCode.ROLLUP_COUNT.getValue() ? r + 1 : d;
		return r;
	}

	/** {"MetricId","RollUps"} items rolled up over the values kept for the accounts (only ours has any). */
	private static JSONArray computed(JSONArray asked, List<String> accounts) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < asked.length(); i++) {
			JSONObject m = asked.getJSONObject(i);
			List<Double> values = metrics.get(m.getString("MetricId"));
			JSONArray rollUps = m.getJSONArray("RollUps");
			// Rows come only for our own account and only for metrics that already have kept
			// values; others are skipped, not reported as zero.
			if (values == null || !accounts.contains(me()))
				continue;
			for (int j = 0; j < rollUps.length(); j++)
				out.put(new JSONObject().put("AccountId", me()).put("MetricId", m.getString("MetricId"))
						.put("RollUp", rollUps.getInt(j)).put("Value", roll(values, rollUps.getInt(j))));
		}
		return out;
	}

	@Implementation
	protected boolean nativeInit(String appName, String callbackScheme, String options) {
		rec("nativeInit", appName, callbackScheme, options);
		return initialized = true;
	}

	@Implementation
	protected boolean nativeCreateSession() {
		rec("nativeCreateSession");
		return true;
	}

	@Implementation
	protected void nativeDestroySession() {
		rec("nativeDestroySession");
	}

	@Implementation
	protected void nativeUninit() {
		rec("nativeUninit");
		initialized = false;
	}

	@Implementation
	protected boolean nativeIsInitialized() {
		rec("nativeIsInitialized");
		return initialized;
	}

	@Implementation
	protected boolean nativeIsAuthenticated() {
		rec("nativeIsAuthenticated");
		return authenticated;
	}

	@Implementation
	protected boolean nativeTangoIsInstalled() {
		rec("nativeTangoIsInstalled");
		return installed();
	}

	@Implementation
	protected boolean nativeTangoHasSdkSupport() {
		rec("nativeTangoHasSdkSupport");
		return installed();
	}

	@Implementation
	protected boolean nativeInstallTango() {
		rec("nativeInstallTango");
		return CommunicatorToService.getInstance().installTango();
	}

	@Implementation
	protected String nativeGetVersion() {
		rec("nativeGetVersion");
		return "1.0-standin";
	}

	@Implementation
	protected String nativeGetEnvironmentName() {
		rec("nativeGetEnvironmentName");
		return System.getProperty("sdk.environment", "standin");
	}

	@Implementation
	protected void nativeAcceptURI(String uri) {
		rec("nativeAcceptURI", uri);
	}

	@Implementation
	protected void nativeLogAnalyticsEvent(Map parameters) {
		rec("nativeLogAnalyticsEvent", parameters);
	}

	/** {"handle_url_result_type": the type named by the host, "sdk_parameters": sdk_* query parameters, "user_parameters": the others}. */
	@Implementation
	protected byte[] nativeHandleUrl(String url) {
		rec("nativeHandleUrl", url);
		String json = "";
		try {
			Uri u = Uri.parse(url);
			// The URL host picks the enum constant, so host abc needs HANDLE_URL_RESULT_ABC and
			// its ordinal is sent; an unknown or missing host yields an empty byte array.
			HandleUrlResultType type = HandleUrlResultType.valueOf("HANDLE_URL_RESULT_" + u.getHost().toUpperCase());
			JSONObject sdk = new JSONObject(), user = new JSONObject();
			for (String name : u.getQueryParameterNames())
				(name.startsWith("sdk_") ? sdk : user).put(name, u.getQueryParameter(name));
			json = new JSONObject().put("handle_url_result_type", type.ordinal()).put("sdk_parameters", sdk)
					.put("user_parameters", user).toString();
		} catch (Exception e) {
			// unreadable: no JSON
		}
		return json.getBytes(StandardCharsets.UTF_8);
	}

	@Implementation
	protected int nativeAuthenticate() {
		return request(ShadowSessionImpl::signIn, "nativeAuthenticate");
	}

	@Implementation
	protected int nativeGetAccessToken() {
		// The token ends with nextId, already raised for this request, so the first request after
		// reset() answers tok-<AccountId>-1.
		return request(() -> new JSONObject().put("AccessToken", "tok-" + signIn().getString("AccountId") + "-" + nextId),
				"nativeGetAccessToken");
	}

	@Implementation
	protected int nativeResetAuthentication() {
		return request(() -> new JSONObject().put("Authenticated", authenticated = false), "nativeResetAuthentication");
	}

	@Implementation
	protected int nativeGetMyProfile() {
		return request(() -> account().getJSONObject("Profile"), "nativeGetMyProfile");
	}

	@Implementation
	protected int nativeGetFriendsProfiles() {
		return request(() -> new JSONObject().put("Friends", friends(null)), "nativeGetFriendsProfiles");
	}

	@Implementation
	protected int nativeGetCachedFriends() {
		return request(() -> new JSONObject().put("Friends", friends(null)), "nativeGetCachedFriends");
	}

	@Implementation
	protected int nativeGetInvitingProfiles(String query) {
		return request(() -> new JSONObject().put("Profiles", friends(query)), "nativeGetInvitingProfiles", query);
	}

	@Implementation
	protected int nativeGetGiftingProfiles(String query) {
		return request(() -> new JSONObject().put("Profiles", friends(query)), "nativeGetGiftingProfiles", query);
	}

	@Implementation
	protected int nativeGetRecentGroupChats() {
		return request(() -> new JSONObject().put("GroupChats", account().optJSONArray("GroupChats")), "nativeGetRecentGroupChats");
	}

	@Implementation
	protected int nativeGetAllPossessions() {
		return request(() -> new JSONObject().put("Possessions", new JSONArray(possessions.values())), "nativeGetAllPossessions");
	}

	@Implementation
	protected int nativeSetPossessions(String json) {
		return request(() -> {
			JSONArray set = new JSONObject(json).getJSONArray("Possessions");
			for (int i = 0; i < set.length(); i++) {
				JSONObject p = set.getJSONObject(i);
				if (!p.has("LastModified"))
					p.put("LastModified", String.valueOf(System.currentTimeMillis() / 1000));
				possessions.put(p.getString("ItemId"), p);
			}
			return new JSONObject().put("Possessions", new JSONArray(possessions.values()));
		}, "nativeSetPossessions", json);
	}

	@Implementation
	protected int nativeSetRawMetrics(String json) {
		return request(() -> {
			JSONArray set = new JSONObject(json).getJSONArray("RawMetrics");
			for (int i = 0; i < set.length(); i++) {
				JSONObject m = set.getJSONObject(i);
				// Items without a Value store nothing but are still rolled up over values kept
				// earlier; each item needs a RollUps array, else the request fails as invalid
				// JSON.
				if (m.has("Value"))
					metrics.computeIfAbsent(m.getString("MetricId"), k -> new ArrayList<>()).add(m.getDouble("Value"));
			}
			return new JSONObject().put("Metrics", computed(set, Arrays.asList(me())));
		}, "nativeSetRawMetrics", json);
	}

	@Implementation
	protected int nativeGetComputedMetrics(String json) {
		return request(() -> {
			JSONObject q = new JSONObject(json);
			JSONArray ids = q.getJSONArray("EncodedAccountIds");
			List<String> accounts = new ArrayList<>();
			for (int i = 0; i < ids.length(); i++)
				accounts.add(ids.getString(i));
			return new JSONObject().put("Metrics", computed(q.getJSONArray("ComputedMetrics"), accounts));
		}, "nativeGetComputedMetrics", json);
	}

	@Implementation
	protected int nativeGetLeaderboard(String json) {
		return request(() -> new JSONObject().put("Leaderboard",
				computed(new JSONObject(json).getJSONArray("ComputedMetrics"), Arrays.asList(me()))), "nativeGetLeaderboard", json);
	}

	@Implementation
	protected int nativeGetGifts() {
		return request(() -> new JSONObject().put("Gifts", account().getJSONArray("Gifts")), "nativeGetGifts");
	}

	@Implementation
	protected int nativeConsumeGifts(String[] giftIds) {
		return request(() -> {
			JSONArray inbox = account().getJSONArray("Gifts"), left = new JSONArray(), consumed = new JSONArray();
			for (int i = 0; i < inbox.length(); i++) {
				String id = inbox.getJSONObject(i).getString("GiftId");
				if (Arrays.asList(giftIds).contains(id))
					consumed.put(id);
				else
					left.put(inbox.getJSONObject(i));
			}
			account.put("Gifts", left);
			return new JSONObject().put("Consumed", consumed);
		}, "nativeConsumeGifts", (Object) giftIds);
	}

	@Implementation
	protected int nativeSendGift(String[] friends, String giftId) {
		return request(() -> delivery(friends).put("GiftId", giftId), "nativeSendGift", friends, giftId);
	}

	@Implementation
	protected int nativeSendInvite(String[] friends, String inviteId) {
		return request(() -> delivery(friends), "nativeSendInvite", friends, inviteId);
	}

	@Implementation
	protected int nativeSendInviteMessage(String[] friends, String jsonData, String jsonMessage) {
		return request(() -> delivery(friends), "nativeSendInviteMessage", friends, jsonData, jsonMessage);
	}

	@Implementation
	protected int nativeSendBragMessage(String[] friends, String jsonData, String jsonMessage) {
		return request(() -> delivery(friends), "nativeSendBragMessage", friends, jsonData, jsonMessage);
	}

	@Implementation
	protected int nativeSendGiftMessage(String[] friends, String jsonData, String jsonMessage, String jsonGift) {
		return request(() -> delivery(friends), "nativeSendGiftMessage", friends, jsonData, jsonMessage, jsonGift);
	}

	@Implementation
	protected int nativeSendMessages(String[] recipients, String body, String callbackUrl, String similarity,
			int[] platforms, MessagingAction[] actions) {
		return request(() -> delivery(recipients), "nativeSendMessages", recipients, body, callbackUrl, similarity, platforms, actions);
	}

	@Implementation
	protected int nativeSendMessagesWithContent(String[] recipients, String body, String callbackUrl, String similarity,
			byte[] defaultPreview, Map previews, String contentType, byte[] contentBody, int contentSize,
			String contentSummary, ContentConverter converter, String poiJson) {
		return request(() -> delivery(recipients), "nativeSendMessagesWithContent", recipients, body, callbackUrl, similarity,
				defaultPreview, previews, contentType, contentBody, contentSize, contentSummary, converter, poiJson);
	}

	@Implementation
	protected int nativeShare(String json) {
		return request(() -> {
			JSONArray to = new JSONObject(json).optJSONArray("recipients");
			String[] r = new String[to == null ? 0 : to.length()];
			for (int i = 0; i < r.length; i++)
				r[i] = to.getString(i);
			return delivery(r);
		}, "nativeShare", json);
	}

	/** Valid when the receipt names the item and comes signed. */
	@Implementation
	protected int nativeValidatePurchase(String itemId, String receipt, String signature) {
		// Valid needs only the receipt's productId to equal itemId and a non-empty signature.
		return request(() -> new JSONObject().put("ItemId", itemId).put("Valid",
				itemId.equals(new JSONObject(receipt).optString("productId")) && !TextUtils.isEmpty(signature)),
				"nativeValidatePurchase", itemId, receipt, signature);
	}
}
