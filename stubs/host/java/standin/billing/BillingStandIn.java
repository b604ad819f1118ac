/*
 * Stand-in for the Play Store's in-app billing service (package com.android.vending, not rebuilt),
 * bound through com.android.vending.billing.InAppBillingService.BIND. It knows the seven gem packs
 * with a price each, keeps what was bought until it is consumed, and answers every purchase as not
 * paid (the buy screen cancelled). Only a test's own call of payNext() makes the next purchase paid.
 * install() registers it for bindService (before the game starts); answer(activity) closes the open
 * buy screen, handing its result to the activity's onActivityResult as the store's screen would.
 */
package standin.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import com.android.vending.billing.IInAppBillingService;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class BillingStandIn extends IInAppBillingService.Stub {
	public static BillingStandIn current;
	private static final String[] PRODUCTS = {"ke_10gems", "$0.99", "ke_22gems", "$1.99", "ke_60gems", "$4.99",
			"ke_125gems", "$9.99", "ke_275gems", "$19.99", "ke_700gems", "$49.99", "ke_1500gems", "$99.99"};
	private final Map<String, String> prices = new LinkedHashMap<>();
	private final Map<String, String[]> owned = new LinkedHashMap<>(); // purchase token -> {sku, JSON, signature}
	private boolean payNext;
	private String buying; // sku of the open buy screen
	private String payload;
	private int orders;

	private BillingStandIn() {
		for (int i = 0; i < PRODUCTS.length; i += 2) prices.put(PRODUCTS[i], PRODUCTS[i + 1]);
	}

	/** Registers a new stand-in as the service the billing bind intent reaches. */
	public static BillingStandIn install() {
		current = new BillingStandIn();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), current);
		return current;
	}

	/** Test-only: the next purchase answered is paid. */
	public synchronized void payNext() {
		payNext = true;
	}

	public synchronized int owned() {
		return owned.size();
	}

	/** Closes the open buy screen: its result goes to activity.onActivityResult with the flow's request code. */
	public static void answer(Activity activity) throws Exception {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent data = new Intent();
		int result = current.close(data);
		shadowOf(activity).callOnActivityResult(request.requestCode, result, data);
	}

	private synchronized int close(Intent data) throws Exception {
		if (buying == null) throw new IllegalStateException("no buy screen open");
		String sku = buying;
		buying = null;
		if (!payNext) {
			data.putExtra("RESPONSE_CODE", 1); // user cancelled
			return Activity.RESULT_CANCELED;
		}
		payNext = false;
		int n = ++orders;
		String json = new JSONObject().put("orderId", "GPA.standin-" + n).put("packageName", RuntimeEnvironment.getApplication().getPackageName())
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", payload).put("purchaseToken", "token-" + n).toString();
		String signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")));
		owned.put("token-" + n, new String[] {sku, json, signature});
		data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
		return Activity.RESULT_OK;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				if (prices.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", prices.get(sku))
							.put("title", sku).put("description", sku).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		int code = !prices.containsKey(sku) ? 4 : owned.values().stream().anyMatch(p -> p[0].equals(sku)) ? 7 : 0;
		b.putInt("RESPONSE_CODE", code); // 4 item unavailable, 7 already owned
		if (code == 0) {
			buying = sku;
			payload = developerPayload;
			Intent screen = new Intent("standin.billing.BUY").setPackage("com.android.vending").putExtra("sku", sku);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return b;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		for (String[] p : "inapp".equals(type) ? owned.values() : new ArrayList<String[]>()) {
			skus.add(p[0]);
			data.add(p[1]);
			signatures.add(p[2]);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}
}
