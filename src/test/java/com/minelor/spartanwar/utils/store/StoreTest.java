/*
 * Drives StoreUtils through a launched GameActivity, using the billing service that BillingStandIn
 * installs. It reads what StoreUtils told the engine from Recorder.ENGINE and what reached the
 * tracker from Tracker.received. start resets that static state and the listeners, launches the
 * game and waits for the startup inventory query. buyPaid then buys, answers the buy screen and
 * waits for verification. The tests cover product lookup, paid and failed purchases, request code
 * routing, the resend timer, consumption, tracking, dispose, and a device with no billing service.
 */
package com.minelor.spartanwar.utils.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.GameStart;
import com.minelor.spartanwar.google.billing.cache.BillingCache;
import com.minelor.spartanwar.google.billing.iab.Purchase;
import com.mobileapptracker.Tracker;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.Recorder;
import standin.billing.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Both fields are set by start. store stays null when the game starts without billing.
	 */
	GameActivity activity;
	BillingStandIn store;

	/** Starts the game from the launcher, with the store's billing service on the device or not. */
	void start(boolean withStore) {
		// The service has to be on the device before launch, because the launch queries the
		// inventory that start then waits on.
		store = withStore ? BillingStandIn.install() : null;
		// Both recorders are static and outlive a test, so they are emptied before the new game
		// can record anything.
		Recorder.ENGINE.clear();
		Tracker.received.clear();
		// static state as a new process has it (an earlier test's dispose cleared these)
		StoreUtils.purchaseFinishedListener = new PurchaseFinishedListener();
		StoreUtils.consumeFinishedListener = new ConsumeFinishedListener();
		StoreUtils.inventoryFinishedListener = new QueryInventoryListener();
		activity = GameStart.launch().get();
		// The wait ends once the inventory from the startup query holds seven SKU ids, so each
		// test begins after that query has finished.
		if (withStore)
			until(() -> StoreUtils.inventory.getSkuIds().size() == 7);
	}

	/**
	 * Polls done until it holds. Each round advances the main looper by 20 ms of shadow time, then
	 * sleeps 5 ms of real time so that billing work off the main thread can progress. The
	 * assertion fails with "timed out" once 5 s of wall-clock time have passed.
	 */
	static void until(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)); // consumes are spaced by growing delays
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Counts the recorded engine calls whose text starts with "StoreUtils.<method>(". The "("
	 * keeps a method whose name merely begins with the given one from being counted.
	 */
	static long count(String method) {
		return Recorder.ENGINE.calls().stream().filter(l -> l.startsWith("StoreUtils." + method + "(")).count();
	}

	/**
	 * Builds the result Intent that the buy screen would return, with the purchase JSON and its
	 * signature under the extras that the billing code reads.
	 */
	static Intent result(String json, String signature) {
		return new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	/**
	 * payNext makes the next buy a paid one, and answer delivers the buy screen's result to the
	 * activity. The method waits up to 5 s for verification and returns its first argument, the
	 * order id.
	 */
	String buyPaid() throws Exception {
		store.payNext();
		StoreUtils.buy("ke_10gems");
		BillingStandIn.answer(activity);
		assertNotNull(Recorder.ENGINE.await("verifyGPV3Purchase", 5000));
		return (String) Recorder.ENGINE.args("verifyGPV3Purchase")[0];
	}

	@Test
	public void productsPaidPurchaseVerificationAndConsumption() throws Exception {
		start(true);
		StoreUtils.requestProductData(new LinkedHashSet<>(Arrays.asList("ke_10gems", "ke_1500gems")));
		// A timeout of 0 reads only calls already recorded, so the products must be reported at
		// once. They come back in the order requested, each with its price string.
		assertEquals("StoreUtils.productDataReceived([ke_10gems, ke_1500gems], [$0.99, $99.99])", Recorder.ENGINE.await("productDataReceived", 0));

		String orderId = buyPaid();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals(activity.getString(R.string.dialog_msg_payment_purchased), shadowOf(shown).getMessage());
		// The verification call carries the order id, then the purchase JSON whose orderId matches
		// it, then the signature, then the SKU.
		Object[] v = Recorder.ENGINE.args("verifyGPV3Purchase");
		assertEquals(orderId, new JSONObject((String) v[1]).getString("orderId"));
		assertTrue((String) v[2], ((String) v[2]).endsWith("%3D")); // the Base64 signature, URL-encoded
		assertEquals("ke_10gems", v[3]);

		StoreUtils.ForceUpdateTransactionStatus(); // held purchases are sent again a minute later
		// After 59 s of looper time there has still been only the first verification. One more
		// second completes the minute, and until then waits for the resend.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(1, count("verifyGPV3Purchase"));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> count("verifyGPV3Purchase") == 2);

		// Passing true also tracks the purchase. The tracker line carries the price parsed from
		// "$0.99" and the currency, and nothing is left owned afterwards.
		StoreUtils.consumePurchase(orderId, true);
		until(() -> Tracker.received.contains("purchase(ke_10gems, 0.99, USD)"));
		assertEquals(0, store.owned());

		StoreUtils.dispose(); // as GameActivity's destroy calls it
		// Exactly one service connection is unbound by dispose, and the engine then receives
		// releaseJNI.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertNotNull(Recorder.ENGINE.await("releaseJNI", 5000));
	}

	@Test
	public void requestCodeRoutingAndFailedPurchasesStopLoading() throws Exception {
		start(true);
		StoreUtils.requestProductData(new LinkedHashSet<>(Arrays.asList("ke_22gems", "ke_bogus")));
		// The first argument is a String[] of the SKUs that were found. The unknown ke_bogus is
		// left out of the call entirely.
		assertEquals("ke_22gems", ((String[]) Recorder.ENGINE.args("productDataReceived")[0])[0]);
		assertFalse(Recorder.ENGINE.await("productDataReceived", 0).contains("ke_bogus"));

		StoreUtils.buy("ke_22gems");
		int code = shadowOf(activity).getLastIntentSenderRequest().requestCode;
		// Purchase flows use request codes above 5000. A code of 5000 falls outside that range,
		// and code + 1 falls inside it without matching the pending buy, which keeps waiting.
		assertTrue(code > 5000);
		assertFalse(StoreUtils.onActivityResult(5000, Activity.RESULT_OK, null)); // not a purchase flow's code
		assertTrue(StoreUtils.onActivityResult(code + 1, Activity.RESULT_OK, null)); // routed, but not this flow
		BillingStandIn.answer(activity); // the stand-in answers unpaid
		// An unpaid answer ends the buy with a single stopLoading.
		until(() -> count("stopLoading") == 1);
		assertEquals(0, store.owned());

		// broken answers of the buy screen fail the purchase as well
		String json = "{\"orderId\":\"o1\",\"productId\":\"ke_22gems\"}";
		// The four broken answers are: no Intent at all, a missing signature, JSON that does not
		// parse, and a RESPONSE_CODE of 6 given as a long.
		Intent[] broken = {null, result(json, null), result("{", "s"), result(json, "s").putExtra("RESPONSE_CODE", 6L)};
		for (Intent data : broken) {
			StoreUtils.buy("ke_22gems");
			shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, data);
		}
		// One earlier stopLoading plus one for each of the four broken answers makes five.
		until(() -> count("stopLoading") == 5);
		// No purchase was verified and no success dialog was shown.
		assertNull(Recorder.ENGINE.await("verifyGPV3Purchase", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutBillingBuyingStopsLoadingAndNoProductsAreSent() {
		// With no billing service, a buy still ends loading, and a product request never answers
		// the engine.
		start(false);
		StoreUtils.requestProductData(new LinkedHashSet<>(Arrays.asList("ke_10gems")));
		StoreUtils.buy("ke_10gems");
		assertNotNull(Recorder.ENGINE.await("stopLoading", 5000));
		assertNull(Recorder.ENGINE.await("productDataReceived", 0));
	}

	@Test
	public void consumeWithoutTrackingUnknownIdAndPriceParsing() throws Exception {
		start(true);
		String orderId = buyPaid();
		// An order id that is not in the inventory is ignored. The false on the next line consumes
		// the real purchase without tracking it.
		StoreUtils.consumePurchase("GPA.unknown", true);
		StoreUtils.consumePurchase(orderId, false);
		// Consumption finishes off the main thread, so the test waits until the inventory no
		// longer holds the purchase.
		until(() -> !StoreUtils.inventory.hasPurchase(orderId));
		assertEquals(0, store.owned());
		// a pack without a price string is not tracked; a known one is, with its parsed price
		StoreUtils.trackPurchase(new Purchase("inapp", "{\"productId\":\"ke_gift\"}", "s"));
		StoreUtils.trackPurchase(new Purchase("inapp", "{\"productId\":\"ke_1500gems\"}", "s"));
		// Only ke_1500gems reaches the tracker, with 99.99 parsed from its "$99.99" price string.
		assertEquals(Arrays.asList("purchase(ke_1500gems, 99.99, USD)"), Tracker.received.stream().filter(l -> l.startsWith("purchase(")).toList());
	}

	@Test
	public void purchasesByTypeListsTheSkusOfThatType() throws Exception {
		// BillingCache is tested on its own, with no game launched. getPurchasesByType returns
		// only the SKUs of purchases of the given type.
		BillingCache cache = new BillingCache();
		cache.addPurchase(new Purchase("inapp", "{\"orderId\":\"a\",\"productId\":\"ke_10gems\"}", "s"));
		cache.addPurchase(new Purchase("subs", "{\"orderId\":\"b\",\"productId\":\"vip\"}", "s"));
		assertEquals(Arrays.asList("ke_10gems"), cache.getPurchasesByType("inapp"));
	}
}
