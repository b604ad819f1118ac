/*
 * Checks the hooks around the game's lifecycle on a game started through EngineRun. It reads the
 * tracker, Flurry and Apsalar calls from their received lists, and the audio engine's pause,
 * resume and release calls from Recorder.ENGINE. It also covers Flurry error reports posted to the
 * UI thread, the googleADID header on HTTP requests when the ad id lookup fails, and the
 * install-referrer broadcast, which both trackers receive even when one of them fails on the
 * value.
 */
package com.minelor.spartanwar.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.market.CommonMarketSDKUtils;
import com.minelor.spartanwar.utils.network.ExtHttpConnection;
import com.minelor.spartanwar.utils.system.AdvertisingInfo;
import com.mobileapptracker.Tracker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Recorder;

/** J21: audio engine, market hooks, Flurry errors, ad id and install referrer. */
@RunWith(RobolectricTestRunner.class)
public class HooksTest extends EngineRun {
	@Test
	public void audioEngineAndMarketHooksFollowTheGame() throws Exception {
		String pkg = activity.getPackageName();
		// The launch has already initialised the tracker and opened its session, both with the
		// package name.
		assertTrue(Tracker.received.containsAll(Arrays.asList("init(" + pkg + ")", "session(" + pkg + ")")));
		assertTrue(FlurryAgent.received.get(FlurryAgent.received.size() - 1).startsWith("onStartSession(GameActivity"));
		assertEquals("startSession(GameActivity)", Apsalar.received.get(Apsalar.received.size() - 1));
		assertFalse("Google Play: Back stays with the game", CommonMarketSDKUtils.isReady(activity));

		// A deep link delivered as a new Intent is reported to the tracker as a referral source.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kingsempire4t://gift?id=3")));
		assertTrue(Tracker.received.contains("referralSources(kingsempire4t://gift?id=3)"));
		// One purchase is reported both to the tracker and to Apsalar, which receives it as a
		// "purchase" event.
		CommonMarketSDKUtils.trackPurchase("ke_10gems", 0.99f, "USD");
		assertTrue(Tracker.received.contains("purchase(ke_10gems, 0.99, USD)"));
		assertTrue(Apsalar.received.contains("event(purchase, [ke_10gems, 0.99, USD])"));

		controller.pause();
		assertNotNull(Recorder.ENGINE.await("AudioEngine.pauseJNI", 5000));
		// The pause reaches the audio engine on the render thread, whose name starts with
		// "GLThread", not on the UI thread.
		assertTrue(Recorder.ENGINE.thread("AudioEngine.pauseJNI").startsWith("GLThread"));
		assertEquals("endSession(GameActivity)", Apsalar.received.get(Apsalar.received.size() - 1));
		controller.resume();
		assertNotNull(Recorder.ENGINE.await("AudioEngine.resumeJNI", 5000));
		controller.pause().stop();
		// The Flurry session ends on stop. The audio engine is released only once the activity is
		// destroyed.
		assertTrue(FlurryAgent.received.get(FlurryAgent.received.size() - 1).startsWith("onEndSession(GameActivity"));
		controller.destroy();
		assertNotNull(Recorder.ENGINE.await("AudioEngine.releaseJNI", 5000));
	}

	@Test
	public void flurryErrorIsReportedOnTheUiThread() throws Exception {
		engine(() -> { CommonUtils.addFlurryError("lua", "nil index", "battle.lua:12"); return null; });
		// engine() calls addFlurryError on the game thread. The recorded entry ends with the
		// thread that logged it, which must be the main looper's.
		assertEquals("onError(lua, nil index, battle.lua:12) @" + Looper.getMainLooper().getThread().getName(),
				FlurryAgent.received.get(FlurryAgent.received.size() - 1));
	}

	@Test
	public void adIdFetchWithoutPlayServicesIsLoggedAndTheHeaderStaysEmpty() throws Exception {
		// Polls for up to 5 s of real time for the ad id lookup's log entry. Robolectric has no
		// Play Services, so the lookup fails with GooglePlayServicesNotAvailableException.
		for (long end = System.currentTimeMillis() + 5000; ShadowLog.getLogsForTag("GoogleAdID").isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(5);
		}
		assertTrue(ShadowLog.getLogsForTag("GoogleAdID").get(0).msg.startsWith(GooglePlayServicesNotAvailableException.class.getName()));
		BlockingQueue<String> seen = new ArrayBlockingQueue<String>(1);
		// Binding to port 0 takes any free loopback port. The handler puts the googleADID header
		// into a queue of capacity 1, and String.valueOf turns a missing header into "null".
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			seen.offer(String.valueOf(exchange.getRequestHeaders().getFirst("googleADID")));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// The connection is opened from the game thread, as the engine opens it.
			engine(() -> { new ExtHttpConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/login", "login").start(); return null; });
			// The header sent equals the ad id, which stays empty after the failed lookup.
			assertEquals(AdvertisingInfo.getAdId(), seen.poll(5, TimeUnit.SECONDS));
			assertEquals("", AdvertisingInfo.getAdId());
		} finally {
			// stop(0) frees the port at once, even when an assertion has failed.
			server.stop(0);
		}
	}

	@Test
	public void installReferrerReachesBothTrackersEvenWhenOneThrows() {
		// The first referrer is validly percent-encoded and the second is malformed. Apsalar
		// receives each raw value; the tracker receives only the decoded first one, and the decode
		// failure is logged as an error under MyInstallReceiver.
		for (String referrer : new String[] { "utm_source%3Dnews", "utm_source%zz" }) {
			activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
					.setPackage(activity.getPackageName()).putExtra("referrer", referrer));
			// Idling delivers the broadcast to the receiver before the checks.
			idle(10);
			assertTrue(referrer, Apsalar.received.contains("referrer(" + referrer + ")"));
		}
		assertTrue(Tracker.received.contains("referrer(" + activity.getPackageName() + ", utm_source=news)"));
		assertTrue(ShadowLog.getLogsForTag("MyInstallReceiver").stream().anyMatch(l -> l.type == Log.ERROR));
	}
}
