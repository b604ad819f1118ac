package com.cydefen.sdk;

/**
 * A store purchase to validate: the item id with the receipt and signature the store gave.
 */
public class PurchasedItem {
    private final String itemId;
    private final String receipt;
    private final String signature;

    public PurchasedItem(String itemId, String receipt, String signature) {
        this.itemId = itemId;
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getItemId() {
        return itemId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}
