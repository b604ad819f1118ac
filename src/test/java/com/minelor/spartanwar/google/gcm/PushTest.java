/*
 * Exercises the push path from end to end. A JDK HttpServer, set as the HTTP proxy, plays the
 * gateway: it records each request and answers with queued status codes. PushService.message and
 * error add intents to Robolectric's started-service queue, and deliver() runs them through one
 * GCMIntentService in order. waitFor polls while idling the main looper, because the service work
 * runs off the UI thread and posts back to it. Tests cover registration retry and shutdown, how a
 * message appears in each state, decoding and project filtering, and error dialogs and
 * unregistration.
 */
package com.minelor.spartanwar.google.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.PushService;
import com.minelor.spartanwar.GCMIntentService;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.GameStart;
import com.minelor.spartanwar.utils.system.DeviceInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Written by the server's handler thread and read by the test thread, hence synchronized.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Status codes to answer with, in order; the last one is never removed and answers every later
	 * request.
	 */
	private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
	private HttpServer gateway;
	private ActivityController<GameActivity> game;

	@Before
	public void setUp() throws Exception {
		// Clears a static instance an earlier test may have left, so tests that never start the
		// game see none.
		GameActivity.instance = null;
		// Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
		gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", x -> {
			// Each request is stored as method, path, udid header and body, joined by spaces,
			// which the tests match with startsWith and contains.
			requests.add(x.getRequestMethod() + " " + x.getRequestURI().getPath() + " " + x.getRequestHeaders().getFirst("udid")
					+ " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Worked example with codes [500, 200]: the first request gets 500, which is removed;
			// every later request gets 200. A length of -1 sends no body.
			x.sendResponseHeaders(codes.size() > 1 ? codes.remove(0) : codes.get(0), -1);
			x.close();
		});
		gateway.start();
		// Plain HTTP connections follow these proxy properties, so requests to any http host reach
		// the gateway, which reads only the path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Stops the gateway and resets the error-dialog flag, so no setting made during one test
		// carries into the next.
		gateway.stop(0);
		GCMIntentService.suppressErrorDialogs = false;
	}

	private GameActivity start(Integer... gatewayCodes) {
		// Codes are queued before the launch, because startup registration may contact the gateway
		// straight away.
		Collections.addAll(codes, gatewayCodes);
		game = GameStart.launch();
		return game.get();
	}

	/** Runs what the push service delivered through one GCMIntentService, in order, as Android would. */
	private void deliver() {
		// Idles first so that posts which start services have run before the queue is drained.
		ShadowLooper.idleMainLooper();
		// One service instance handles every intent, with startIds counting from 1, the way a
		// running service receives repeated starts.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();
		int n = 0;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if (new ComponentName(app, GCMIntentService.class).equals(i.getComponent()))
				service.withIntent(i).startCommand(0, ++n);
		// Fails fast if nothing reached the service, rather than letting a later waitFor time out.
		assertTrue(n > 0);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 polls of 15 ms (about 15 s), idling the main looper each time so that posts
		// from background threads run.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(15);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String b64(String s) {
		// Messages and links are sent as Base64 of their UTF-8 bytes, as the service is expected
		// to receive them.
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private void push(String project, String message, String url, String needAlert) {
		Bundle b = new Bundle();
		b.putString("project", project);
		b.putString("message", message);
		b.putString("url", url);
		b.putString("need_alert", needAlert);
		PushService.message(app, b);
	}

	/** The texts of the notifications that are up. */
	static List<String> shown() {
		// Collects the ticker texts of all notifications the shadow NotificationManager holds.
		List<String> texts = new ArrayList<String>();
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		for (Notification n : shadowOf(nm).getAllNotifications())
			texts.add(n.tickerText.toString());
		return texts;
	}

	@Test
	public void startRegistersAndRetriesUntilTheGatewayTakesIt() throws Exception {
		// With 500 then 200, the first registration post fails and the retry succeeds.
		GameActivity activity = start(500, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		deliver();
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		String id = GCMRegistrar.getRegistrationId(app);
		// Exactly two requests: the failed post and the successful retry.
		assertEquals(2, requests.size());
		String post = requests.get(1);
		assertTrue(post, post.startsWith("POST /gcm/register.json " + DeviceInfo.getUdid() + " "));
		// The body is form-encoded, so the registration id must appear URL-encoded.
		assertTrue(post, post.contains("register_id=" + URLEncoder.encode(id, "UTF-8")) && post.contains("language=")
				&& post.contains("locale=") && post.contains("project="));
		// already on the server: nothing more
		GcmUtils.register(activity);
		ShadowLooper.idleMainLooper();
		// No new service start and no registration task: register() returns early once the server
		// flag is set.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(GcmUtils.registerTask);
		assertEquals(2, requests.size());
	}

	@Test
	public void shutdownStopsTheRetriesOfTheStartupRegistration() throws Exception {
		// With 200 then 500, startup registration succeeds and every later request fails, so the
		// forced re-registration keeps retrying.
		GameActivity activity = start(200, 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		deliver();
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		// Clearing the flag makes register() post again, this time into failures.
		GCMRegistrar.setRegisteredOnServer(app, false);
		GcmUtils.register(activity);
		AsyncTask task = GcmUtils.registerTask;
		// The second request is the re-registration's first attempt; it fails, so the task would
		// retry.
		waitFor(() -> requests.size() == 2);
		GcmUtils.shutdown();
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// Still two requests after the task finished: shutdown ended it before any retry was sent.
		assertEquals(2, requests.size());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void messageShowsAsDialogNotificationOrAlert() throws Exception {
		start(200);
		String url = "http://example.com/news?id=1";
		// With the game in the foreground and a link present, the message is expected as an
		// in-game dialog with its negative button visible.
		push("ke1_tango", b64("Gold ready"), b64(url), null);
		deliver();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gold ready", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		game.pause().stop();
		// In the background, need_alert "false" leads to a plain notification.
		push("ke1_tango", b64("Troops back"), null, "false");
		// The capitalised "True" is still expected to open the alert activity.
		push("ke1_tango", b64("Castle attacked"), b64(url), "True");
		deliver();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Collections.singletonList("Troops back"), shown());
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(GCMMessageActivity.class.getName(), alert.getComponent().getClassName());
		GCMMessageActivity activity = Robolectric.buildActivity(GCMMessageActivity.class, alert).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Castle attacked", shadowOf(dialog).getMessage().toString());
		// The positive button is expected to open the link and finish the alert activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void messagesAreDecodedAndOtherProjectsDropped() throws Exception {
		// Only one of the four pushes may show: another project, an empty message and a missing
		// project are all dropped.
		push("ke2", b64("other game"), null, null);
		push("ke1_tango", "", null, null);
		push(null, b64("no project"), null, null);
		push("ke1_tango", "R3LDtsOfZSB+IEdvbGQ=", null, null);  // '+' left raw by the sender
		deliver();
		waitFor(() -> shown().size() == 1);
		assertEquals(List.of("Größe ~ Gold"), shown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));  // the notification id is the clock
		// The Base64 text is URL-encoded this time, so the service must accept both the raw and
		// the URL-encoded forms.
		push("ke1_tango", URLEncoder.encode(b64("Café? Größe ~ 5"), "UTF-8"), null, null);
		deliver();
		waitFor(() -> shown().size() == 2);
		assertTrue(shown().contains("Café? Größe ~ 5"));
	}

	@Test
	public void withoutTheGameErrorsAreOnlyLoggedAndANotificationOpensItsLink() throws Exception {
		// With no game started, these errors must not open dialogs; only the push with a link
		// reaches the screen.
		PushService.error(app, "ACCOUNT_MISSING");
		PushService.error(app, "AUTHENTICATION_FAILED");
		String url = "http://example.com/news?id=2";
		push("ke1_tango", b64("Gold ready"), b64(url), null);
		deliver();
		waitFor(() -> shown().size() == 1);
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		// The shadow PendingIntent keeps the intent it wraps, so the tap target can be checked
		// without sending it.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW + " " + url, tap.getAction() + " " + tap.getDataString());
	}

	@Test
	public void errorsOfferSettingsOrSilenceAndUnregistrationTellsTheGateway() throws Exception {
		start(200);
		PushService.error(app, "ACCOUNT_MISSING");
		deliver();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button on the account-missing dialog is expected to open the add-account
		// settings screen.
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(app).getNextStartedActivity().getAction());

		PushService.error(app, "AUTHENTICATION_FAILED");
		deliver();
		// Waits for a new dialog, distinct from the first, for the authentication error.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != missing);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Marked as registered, so unregistration must send a request to the gateway.
		GCMRegistrar.setRegisteredOnServer(app, true);
		PushService.error(app, "ACCOUNT_MISSING");
		GCMRegistrar.unregister(app);
		deliver();
		waitFor(() -> requests.size() == 1);
		ShadowLooper.idleMainLooper();
		assertFalse(missing.isShowing());
		// The only request in this test is the unregister post, and the server flag must be
		// cleared afterwards.
		assertTrue(requests.get(0), requests.get(0).startsWith("POST /gcm/unregister.json "));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}
}
