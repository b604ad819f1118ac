/*
 * Parses the store's purchase JSON once, in the constructor, into order id, SKU and token, and
 * keeps the raw JSON and signature as they came.
 */
package com.minelor.spartanwar.google.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON (INAPP_PURCHASE_DATA) and the store's signature of it. */
public class Purchase
{
	final String itemType;
	final String orderId;
	final String sku;
	final String token;
	final String json;
	final String signature;

	public Purchase(String itemType, String json, String signature) throws JSONException
	{
		// Malformed JSON throws JSONException here, which IabHelper turns into -1002.
		JSONObject o = new JSONObject(json);
		this.itemType = itemType;
		// optString gives "" for an absent key, so a purchase without purchaseToken is refused by
		// IabHelper.consume.
		this.orderId = o.optString("orderId");
		this.sku = o.optString("productId");
		this.token = o.optString("purchaseToken");
		this.json = json;
		this.signature = signature;
	}

	public String getItemType()
	{
		return itemType;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getSku()
	{
		return sku;
	}

	/**
	 * Package-private: only IabHelper.consume reads the token.
	 */
	String getToken()
	{
		return token;
	}

	public String getOriginalJson()
	{
		return json;
	}

	public String getSignature()
	{
		return signature;
	}

	@Override
	public String toString()
	{
		return "Purchase(" + itemType + "):" + json;
	}
}
