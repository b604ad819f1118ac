/*
 * Parses one JSON product description into fields once, in the constructor. It keeps the raw JSON
 * for toString, and keeps the sku passed in separately from the productId read out of the JSON.
 */
package com.minelor.spartanwar.google.billing.cache;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{

    public SkuDetails(String sku, String json)
        throws JSONException
    {
        this.sku = sku;
        this.json = json;
        // optString gives an empty string for a missing key, so only JSON that cannot be parsed
        // makes the constructor throw JSONException.
        JSONObject jsonobject = new JSONObject(this.json);
        productId = jsonobject.optString("productId");
        type = jsonobject.optString("type");
        price = jsonobject.optString("price");
        title = jsonobject.optString("title");
        description = jsonobject.optString("description");
    }

    public String getProductId()
    {
        return productId;
    }

    public String getPrice()
    {
        return price;
    }

    public String toString()
    {
        return (new StringBuilder()).append("SkuDetails:").append(json).toString();
    }

    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;
    String sku;
}
