/*
 * Robolectric tests of the Java session layer. Each native call is recorded by Recorder.CORE as
 * text such as SessionImpl.nativeInit(app, scheme, ), so the tests can check both what is sent
 * down and the replies fed back. setUp resets ShadowSessionImpl and the recorder and takes the
 * session from SessionFactory. Most tests then call init with an activity, while one uses
 * TangoSDKInitializer. The helpers async and waitFor pump the main looper, because replies are
 * handed over on the main thread. network() removes the active network, and the timeout and
 * pending-response tests rely on requests going unanswered without one.
 */
package com.cydefen.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import com.prisatro.ipc.CommunicatorToService;
import com.prisatro.network.Network;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import standin.Recorder;
import standin.sdk.ShadowSessionImpl;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	private static final String SCHEME = "kingsempire4t";
	private Application app;
	private Activity a;
	private Session s;
	/**
	 * Two recipients shared by the messaging requests; sendGift to them reports one failed
	 * recipient, as asserted below.
	 */
	private final List to = asList("acc-ben", "acc-zed");
	/**
	 * Ignores its response, for calls where only the returned id or the recorded arguments matter.
	 */
	private final Callback none = r -> { };

	@Before
	public void setUp() {
		ShadowSessionImpl.reset();
		Recorder.CORE.clear();
		app = RuntimeEnvironment.getApplication();
		a = Robolectric.buildActivity(Activity.class).setup().get();
		s = SessionFactory.getSession();
	}

	@After
	public void tearDown() {
		ShadowSessionImpl.reset();
	}

	private List<String> core() {
		// Keeps only SessionImpl lines, so other recorded calls do not disturb the list
		// comparisons.
		return Recorder.CORE.calls().stream().filter(l -> l.startsWith("SessionImpl.")).collect(Collectors.toList());
	}

	private void installTangoApp() {
		PackageInfo p = new PackageInfo();
		p.packageName = ShadowSessionImpl.TANGO_PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// With done null the loop runs a fixed 10 rounds, about 100 ms. Otherwise it runs up to
		// 300 rounds, about 3 s, and stops early once done holds.
		for (int i = 0; i < (done == null ? 10 : 300) && (done == null || !done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A last pause and idle let any second delivery arrive, so the size checks in async would
		// catch a duplicate callback.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs an async request; its callback must come once, on the main thread, for its id. */
	private Response async(Function<Callback, Integer> request) throws InterruptedException {
		List<Response> got = new ArrayList<>();
		int id = request.apply(r -> {
			// Checks that each delivery runs on the main looper's thread.
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			got.add(r);
		});
		// Sent requests have positive ids; other tests check that a request that is not sent
		// returns 0.
		assertTrue(id > 0);
		waitFor(() -> !got.isEmpty());
		assertEquals(1, got.size());
		// The response must carry the same id that the request call returned.
		assertEquals(id, (int) got.get(0).getRequestId());
		return got.get(0);
	}

	private NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo old = cm.getActiveNetworkInfo();
		// A null value leaves the app with no active network; the old value is returned so the
		// caller can restore it.
		shadowOf(cm).setActiveNetworkInfo(info);
		return old;
	}

	@Test
	public void initStartsSessionAndReachesCore() {
		assertFalse(s.isInitialized());
		assertTrue(s.init(a, "ke-app", SCHEME));
		// init with an activity first asks native whether it is initialized, then inits and
		// creates a session; the third nativeInit argument is empty here.
		assertEquals(asList("SessionImpl.nativeIsInitialized()", "SessionImpl.nativeInit(ke-app, kingsempire4t, )",
				"SessionImpl.nativeCreateSession()"), core());
		List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers();
		assertTrue(receivers.stream().anyMatch(w -> w.broadcastReceiver instanceof Network));
		assertTrue(receivers.stream().anyMatch(w -> w.broadcastReceiver instanceof LogCommandReceiver
				&& w.intentFilter.hasDataScheme(SCHEME) && w.intentFilter.hasAction(Intent.ACTION_VIEW)));
		// A second init with other values still returns true but sends no second nativeInit, as
		// the count below shows.
		assertTrue(s.init(a, "other", "other"));
		assertEquals(1, core().stream().filter(l -> l.startsWith("SessionImpl.nativeInit(")).count());

		assertTrue(s.isInitialized());
		assertFalse(s.isAuthenticated());
		// Install status follows the package manager: false until the package is installed, then
		// true along with SDK support.
		assertFalse(s.tangoIsInstalled());
		installTangoApp();
		assertTrue(s.tangoIsInstalled());
		assertTrue(s.tangoHasSdkSupport());
		assertTrue(s.installTango());
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		// bringToForeground starts an activity of the class passed to init.
		CommunicatorToService.getInstance().bringToForeground();
		assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1.0-standin", s.getVersion());
		assertEquals("standin", s.getEnvironmentName());
		s.acceptURI(SCHEME + "://log?action=send");
		Map<String, String> event = new LinkedHashMap<>();
		event.put("level", "3");
		s.logAnalyticsEvent(event);
		// Without a listener from start, this event is dropped instead of delivered.
		s.processEventNotification(new Event(1, "dropped without a handler"));
		s.uninit();
		s.stop();
		List<String> calls = core();
		assertTrue(calls.contains("SessionImpl.nativeAcceptURI(kingsempire4t://log?action=send)"));
		assertTrue(calls.contains("SessionImpl.nativeLogAnalyticsEvent({level=3})"));
		// Neither uninit nor stop makes a native uninit or session-destroy call.
		assertFalse(calls.stream().anyMatch(l -> l.contains("Uninit") || l.contains("DestroySession")));
	}

	@Test
	public void initFromManifestMetaDataForNativeAndEvents() throws Exception {
		// Without manifest meta-data, init from a Context fails.
		assertFalse(s.init(app));
		Bundle meta = new Bundle();
		meta.putString("tango_sdk_app_id", "ke-app");
		meta.putString("tango_sdk_scheme", SCHEME);
		// The app id and scheme come from these application meta-data keys.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		TangoSDKInitializer initializer = new TangoSDKInitializer();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		// attachBaseContext is protected, so reflection gives the initializer its base context
		// before onCreate runs.
		attach.invoke(initializer, app);
		initializer.onCreate();
		assertTrue(s.isInitialized());
		// On this path nativeInit comes before nativeIsInitialized and no session is created.
		assertEquals(asList("SessionImpl.nativeInit(ke-app, kingsempire4t, )", "SessionImpl.nativeIsInitialized()"), core());

		List<Event> events = new ArrayList<>();
		// start takes the event listener; events passed to processEventNotification then reach it
		// on the main thread.
		assertTrue(s.start(e -> {
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			events.add(e);
		}));
		s.processEventNotification(new Event(7, "hello"));
		waitFor(() -> !events.isEmpty());
		assertEquals("hello", events.get(0).getContent());

		ShadowSessionImpl.reset();
		Recorder.CORE.clear();
		// After a reset, initForNative makes only the nativeInit call.
		assertTrue(SessionFactory.getSession().initForNative(a, "ke-app", SCHEME));
		assertEquals(asList("SessionImpl.nativeInit(ke-app, kingsempire4t, )"), core());
	}

	@Test
	public void asyncRequestsAnswerOnceOnMainThread() throws Exception {
		assertTrue(s.init(a, "ke-app", SCHEME));
		// Before the package is installed, authenticate still sends and answers with the
		// not-installed error code.
		assertEquals(ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED.getValue(), (int) async(cb -> s.authenticate(a, cb)).getErrorCode());
		installTangoApp();
		assertEquals(0, (int) async(cb -> s.authenticate(a, cb)).getErrorCode());
		assertTrue(s.isAuthenticated());
		assertEquals("Mia", async(cb -> s.getMyProfile(a, cb)).getResult().getString("FirstName"));
		assertEquals(2, async(cb -> s.getFriendsProfiles(a, cb)).getResult().getJSONArray("Friends").length());
		assertEquals(1, async(cb -> s.getInvitingProfiles(a, "ben", cb)).getResult().getJSONArray("Profiles").length());
		// The possession set here is read back, with its value 42 kept through the JSON round
		// trip.
		async(cb -> s.setPossessions(a, asList(new Possession("gems", 42, "1", "")), cb));
		JSONArray kept = async(cb -> s.getAllPossessions(a, cb)).getResult().getJSONArray("Possessions");
		assertEquals(42, new Possession(kept.getJSONObject(0)).getValue());

		Map<Platform, MessagingAction> actions = new LinkedHashMap<>();
		actions.put(Platform.PlatformAny, new MessagingAction("http://x", "Go", "text/url"));
		byte[] png = {1, 2, 3};
		// Every other async request, including each overload of sendMessageToRecipients, must
		// answer once with error code 0.
		List<Function<Callback, Integer>> requests = asList(cb -> s.getAccessToken(a, cb), cb -> s.resetAuthentication(a, cb),
				cb -> s.getCachedFriends(a, cb), cb -> s.getGiftingProfiles(a, "", cb), cb -> s.getRecentGroupChats(a, cb),
				cb -> s.setRawMetrics(a, asList(new Metrics("score", "5")), cb),
				cb -> s.getComputedMetrics(a, asList("acc-mia"), asList(new Metrics("score")), cb),
				cb -> s.getLeaderboard(a, asList(new LeaderboardMetric("score", RollUpCode.ROLLUP_MAX)), cb),
				cb -> s.getGifts(a, cb), cb -> s.sendGift(a, to, "gems_10", cb), cb -> s.consumeGifts(a, asList("gift-1"), cb),
				cb -> s.sendInvite(a, to, "inv", cb), cb -> s.sendBragMessageToRecipients(a, to, "{}", "{}", cb),
				cb -> s.sendInviteMessageToRecipients(a, to, "{}", "{}", cb), cb -> s.sendGiftMessageToRecipients(a, to, "alt", "{}", "{}", cb),
				cb -> s.sendMessageToRecipients(a, to, "hi", "cap", "hi", actions, cb),
				cb -> s.sendMessageToRecipients(a, to, "hi", "cap", "hi", png, "image/png", png, 3, "sum", null, "{}", cb),
				cb -> s.sendMessageToRecipients(a, to, "hi", "cap", "hi", png, new LinkedHashMap(), "image/png", png, 3, "sum", null, "{}", cb),
				cb -> s.share(a, new SharingData(), to, cb), cb -> s.share(a, "{}", cb),
				cb -> s.validatePurchase(a, new PurchasedItem("gems_10", "{\"productId\":\"gems_10\"}", "sig"), cb));
		for (Function<Callback, Integer> request : requests)
			assertEquals(0, (int) async(request).getErrorCode());
		// The sendGift result lists one failed recipient.
		assertEquals(1, async(cb -> s.sendGift(a, to, "gems_10", cb)).getResult().getJSONArray("Failed").length());
		SharingData shared = new SharingData();
		shared.addUserParameter("clan", "wolves");
		async(cb -> s.share(a, shared, to, cb));
		// args gives the arguments of the latest nativeShare call; user parameters travel under
		// "parameters" in its JSON.
		JSONObject sent = new JSONObject((String) Recorder.CORE.args("SessionImpl.nativeShare")[0]);
		assertEquals("wolves", sent.getJSONObject("parameters").getString("clan"));
		// A document that is no image, video or audio, and a download whose id is no number: no file, no share.
		for (String doc : new String[] {"media.documents/document/document%3A12", "downloads.documents/document/msf%3A12"}) {
			shared.setMedia(Uri.parse("content://com.android.providers." + doc), "application/pdf");
			assertEquals(0, s.share(a, shared, to, none));
		}
	}

	@Test
	public void syncRequestsTimeoutAndHandleUrl() throws Exception {
		assertTrue(s.init(a, "ke-app", SCHEME));
		installTangoApp();
		Map<Platform, MessagingAction> actions = new LinkedHashMap<>();
		byte[] png = {1};
		List<Supplier<Response>> requests = asList(() -> s.authenticateSync(a, 2), () -> s.getAccessTokenSync(a, 2),
				() -> s.getMyProfileSync(a, 2), () -> s.getFriendsProfilesSync(a, 2), () -> s.getCachedFriendsSync(a, 2),
				() -> s.setPossessionsSync(a, 2, asList(new Possession("gems", 1, "1", ""))), () -> s.getAllPossessionsSync(a, 2),
				() -> s.setRawMetricsSync(a, 2, asList(new Metrics("score", "1"))),
				() -> s.getComputedMetricsSync(a, 2, asList("acc-mia"), asList(new Metrics("score"))),
				() -> s.getLeaderboardSync(a, 2, asList(new LeaderboardMetric("score", RollUpCode.ROLLUP_SUM))),
				() -> s.validatePurchaseSync(a, 2, new PurchasedItem("gems_10", "{}", "")),
				() -> s.sendBragMessageToRecipientsSync(a, 2, to, "{}", "{}"), () -> s.sendInviteMessageToRecipientsSync(a, 2, to, "{}", "{}"),
				() -> s.sendGiftMessageToRecipientsSync(a, 2, to, "alt", "{}", "{}"),
				() -> s.sendMessageToRecipientsSync(a, 2, to, "hi", "cap", "hi", actions),
				() -> s.sendMessageToRecipientsSync(a, 2, to, "hi", "cap", "hi", png, "image/png", png, 1, "sum", null, "{}"),
				() -> s.sendMessageToRecipientsSync(a, 2, to, "hi", "cap", "hi", png, actions, "image/png", png, 1, "sum", null, "{}"),
				() -> s.resetAuthenticationSync(a, 2));
		for (Supplier<Response> request : requests) {
			Response r = request.get();
			// The error text is the assertion message, so a failing request shows its reason.
			assertEquals(r.getErrorText(), 0, (int) r.getErrorCode());
			assertTrue(r.getRequestId() > 0);
		}
		assertEquals("Mia", s.getMyProfileSync(a, 1).getResult().getString("FirstName"));
		// A null metrics list gives the invalid-JSON code at once as a Response.
		assertEquals(ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(), (int) s.setRawMetricsSync(a, 1, null).getErrorCode());

		NetworkInfo up = network(null);
		// With no network, a timeout of 0 does not return at once: the call blocks at least 4.9 s
		// before giving the sync-timeout code.
		long start = System.nanoTime();
		Response late = s.getFriendsProfilesSync(a, 0);
		assertTrue(System.nanoTime() - start >= 4_900_000_000L);
		assertEquals(ErrorCode.TANGO_SDK_SYNC_TIMEOUT.getValue(), (int) late.getErrorCode());
		network(up);

		// sdk_gift_id lands in the SDK parameters and level in the user parameters.
		HandleUrlResult gift = s.handleUrl(SCHEME + "://gift?sdk_gift_id=g1&level=3");
		assertEquals(HandleUrlResultType.HANDLE_URL_RESULT_GIFT, gift.getHandleUrlResultType());
		assertEquals("g1", gift.getSdkParameters().get("sdk_gift_id"));
		assertEquals("3", gift.getUserParameters().get("level"));
		// Text that is no URL gives the error type rather than throwing.
		assertEquals(HandleUrlResultType.HANDLE_URL_RESULT_ERROR, s.handleUrl("no url").getHandleUrlResultType());
	}

	@Test
	public void responsesWaitForTheirRequestUnlessCancelled() throws Exception {
		assertTrue(s.init(a, "ke-app", SCHEME));
		// With no network, requests stay pending, so responses can be posted by hand.
		NetworkInfo up = network(null);
		List<Response> cancelled = new ArrayList<>(), early = new ArrayList<>(), pending = new ArrayList<>();
		int first = s.getMyProfile(a, cancelled::add);
		// A cancelled request's callback never runs, even after the final round trip.
		s.cancelRequest(first);
		// A response posted for the next id, before any request holds that id, is kept and
		// delivered once getFriendsProfiles takes it.
		s.postSessionUpdate(new Response(first + 1, 0, "", "{\"early\":true}".getBytes()));
		waitFor(null);
		assertEquals(first + 1, s.getFriendsProfiles(a, early::add));
		waitFor(() -> !early.isEmpty());
		assertTrue(early.get(0).getResult().getBoolean("early"));

		int id = s.getGifts(a, pending::add);
		// A response with error code 1 does not complete the request; it stays open until the
		// code-0 response arrives.
		s.postSessionUpdate(new Response(id, 1, "pending", null));
		waitFor(null);
		assertTrue(pending.isEmpty());
		s.postSessionUpdate(new Response(id, 0, "", "{\"Gifts\":[]}".getBytes()));
		waitFor(() -> !pending.isEmpty());
		assertEquals(0, pending.get(0).getResult().getJSONArray("Gifts").length());

		network(up);
		// One more full round trip gives any stray delivery time to arrive before the callback
		// counts are checked.
		async(cb -> s.getRecentGroupChats(a, cb));
		assertTrue(cancelled.isEmpty());
		assertEquals(1, early.size());
		assertEquals(1, pending.size());
	}

	@Test
	public void requestJsonBuildersAndUnconvertibleLists() throws Exception {
		assertTrue(s.init(a, "ke-app", SCHEME));
		Metrics score = new Metrics("score", "7");
		// Adding ROLLUP_MAX twice leaves one entry, sent as 2.
		score.addRollUp(RollUpCode.ROLLUP_MAX);
		score.addRollUp(RollUpCode.ROLLUP_MAX);
		s.setRawMetrics(a, asList(score, new Metrics("plays")), none);
		JSONArray raw = new JSONObject((String) Recorder.CORE.args("SessionImpl.nativeSetRawMetrics")[0]).getJSONArray("RawMetrics");
		assertEquals("{\"MetricId\":\"score\",\"Value\":\"7\",\"RollUps\":[2]}", raw.getString(0));
		// A metric with no value omits Value but still sends an empty RollUps.
		assertEquals("{\"MetricId\":\"plays\",\"RollUps\":[]}", raw.getString(1));

		Response computed = async(cb -> s.getComputedMetrics(a, asList("acc-mia"), asList(score), cb));
		// Computed metrics send account ids and metric ids with roll-ups, but no values.
		assertEquals("{\"EncodedAccountIds\":[\"acc-mia\"],\"ComputedMetrics\":[{\"MetricId\":\"score\",\"RollUps\":[2]}]}",
				Recorder.CORE.args("SessionImpl.nativeGetComputedMetrics")[0]);
		assertEquals(7, computed.getResult().getJSONArray("Metrics").getJSONObject(0).getDouble("Value"), 0);

		s.setPossessions(a, asList(new Possession("gems", 42, "3", ""), new Possession("gold", 1, "1", "99")), none);
		// Value travels as a string, and LastModified appears only when it is non-empty.
		assertEquals("{\"Possessions\":[{\"ItemId\":\"gems\",\"Value\":\"42\",\"Version\":\"3\"},"
				+ "{\"ItemId\":\"gold\",\"Value\":\"1\",\"Version\":\"1\",\"LastModified\":\"99\"}]}",
				Recorder.CORE.args("SessionImpl.nativeSetPossessions")[0]);
		s.getLeaderboard(a, asList(new LeaderboardMetric("score", RollUpCode.ROLLUP_SUM)), none);
		// ROLLUP_SUM is sent as 3.
		assertEquals("{\"ComputedMetrics\":[{\"MetricId\":\"score\",\"RollUps\":[3]}]}", Recorder.CORE.args("SessionImpl.nativeGetLeaderboard")[0]);

		int sent = core().size();
		// Null lists are never sent: the async forms return id 0, the sync form returns invalid
		// JSON, and the recorded call count stays the same.
		assertEquals(0, s.setPossessions(a, null, none));
		assertEquals(0, s.setRawMetrics(a, null, none));
		assertEquals(0, s.getComputedMetrics(a, null, asList(score), none));
		assertEquals(ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(),
				(int) s.getComputedMetricsSync(a, 1, asList("acc-mia"), null).getErrorCode());
		assertEquals(sent, core().size());
	}

	@Test
	public void responseAndHandleUrlResultParsing() throws Exception {
		// A response parses its bytes as JSON when its error code is 0.
		assertEquals(1, new Response(3, 0, "", "{\"a\":1}".getBytes()).getResult().getInt("a"));
		// Bytes that are not JSON turn the code into invalid-JSON and the result into an empty
		// object.
		Response bad = new Response(3, 0, "", "oops".getBytes());
		assertEquals(ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(), (int) bad.getErrorCode());
		assertEquals(0, bad.getResult().length());
		// A non-zero error code leaves the result empty even when the bytes are valid JSON.
		assertEquals(0, new Response(3, 2, "no app", "{\"a\":1}".getBytes()).getResult().length());

		// A type number that matches no known type becomes the error type.
		assertEquals(HandleUrlResultType.HANDLE_URL_RESULT_ERROR,
				new HandleUrlResult("{\"handle_url_result_type\":99}").getHandleUrlResultType());
		HandleUrlResult partial = new HandleUrlResult("{\"handle_url_result_type\":1,\"sdk_parameters\":{\"k\":\"v\"}}");
		assertEquals(HandleUrlResultType.HANDLE_URL_RESULT_MESSAGE, partial.getHandleUrlResultType());
		assertEquals("v", partial.getSdkParameters().get("k"));
		HandleUrlResult full = new HandleUrlResult(
				"{\"handle_url_result_type\":3,\"sdk_parameters\":{\"k\":\"v\"},\"user_parameters\":{\"u\":\"1\"}}");
		// toJSONString writes the type and SDK parameters but drops user_parameters.
		assertEquals("{\"handle_url_result_type\":3,\"sdk_parameters\":{\"k\":\"v\"}}", full.toJSONString());
	}

	@Test
	public void platformsAndMessagingActionsTravelAsParallelArrays() {
		assertEquals(Platform.PlatformIOS, Platform.getPlatform(Platform.PlatformIOS.getValue()));
		// An int that matches no platform gives null.
		assertNull(Platform.getPlatform(3));
		assertTrue(s.init(a, "ke-app", SCHEME));
		Map<Platform, MessagingAction> actions = new LinkedHashMap<>();
		actions.put(Platform.PlatformAndroid, new MessagingAction("u1", "p1", "m1"));
		actions.put(Platform.PlatformIOS, new MessagingAction("u2", "p2", "m2"));
		s.sendMessageToRecipients(a, to, "b", "c", "d", actions, none);
		Object[] args = Recorder.CORE.args("SessionImpl.nativeSendMessages");
		// The action map travels as two parallel arrays in insertion order: platform values
		// (Android 2, iOS 1) and the actions.
		assertArrayEquals(new int[] {2, 1}, (int[]) args[4]);
		assertEquals("u1", ((MessagingAction[]) args[5])[0].getUrlKey());
		assertEquals("p2", ((MessagingAction[]) args[5])[1].getActionPromptKey());
		s.sendMessageToRecipientsSync(a, 1, to, "b", "c", "d", null);
		args = Recorder.CORE.args("SessionImpl.nativeSendMessages");
		// A null map sends an empty platform array and a null action array.
		assertEquals(0, ((int[]) args[4]).length);
		assertNull(args[5]);
	}
}
