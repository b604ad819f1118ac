/*
 * Keeps two in-memory lookups for billing data: product details keyed by product id and purchases
 * keyed by order id. The add methods fill them, and callers read entries back by id, by presence
 * check or in bulk. Adding again under an existing key replaces the earlier entry. Both maps are
 * plain HashMaps with no locking.
 */
package com.minelor.spartanwar.google.billing.cache;

import com.minelor.spartanwar.google.billing.iab.Purchase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingCache
{

    public BillingCache()
    {
        skuDetails = new HashMap();
        purchases = new HashMap();
    }

    public SkuDetails getSkuDetails(String productId)
    {
        return (SkuDetails)skuDetails.get(productId);
    }

    public Set getSkuIds()
    {
        // Returns the map's live key view, so later adds show up in it.
        return skuDetails.keySet();
    }

    public void addSkuDetails(SkuDetails orderDetails)
    {
        skuDetails.put(orderDetails.getProductId(), orderDetails);
    }

    public void addPurchase(Purchase purchase)
    {
        purchases.put(purchase.getOrderId(), purchase);
    }

    public Purchase getPurchase(String orderId)
    {
        return (Purchase)purchases.get(orderId);
    }

    /**
     * Copies the values into a new list, so callers can change the list without touching the
     * cache. The order follows HashMap iteration and is not fixed.
     */
    public List getPurchases()
    {
        return new ArrayList(purchases.values());
    }

    public boolean hasPurchase(String p)
    {
        return purchases.containsKey(p);
    }

    public boolean hasSkuDetails(String sku)
    {
        return skuDetails.containsKey(sku);
    }

    public void removePurchase(String s)
    {
        if(purchases.containsKey(s))
            purchases.remove(s);
    }

    /**
     * Collects the SKU string of each purchase whose item type equals s, not the Purchase objects
     * themselves. An empty list means nothing matched.
     */
    public List getPurchasesByType(String s)
    {
        List list = new ArrayList();
        for(Purchase purchase : (Collection<Purchase>)purchases.values())
            if(purchase.getItemType().equals(s))
                list.add(purchase.getSku());

        return list;
    }

    Map skuDetails;
    Map purchases;
}
