/*
 * Holds two maps keyed by SKU that package code fills through addSkuDetails and addPurchase, and
 * that callers then read. A later entry with the same SKU replaces the earlier one. Looking up an
 * absent SKU gives null, or false from hasPurchase.
 */
package com.torsano.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What IabHelper.queryInventory found: the owned purchases and the store details of the queried
 * products, each by SKU.
 */
public class Inventory {
    private final Map<String, BillingSkuInfo> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    /** The store details of the product, or null when it was not queried or is unknown. */
    public BillingSkuInfo getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /** Every purchase the user owns and has not consumed yet. */
    public List<Purchase> getAllPurchases() {
        // Returns a fresh list, so callers can change it without touching the map; the order
        // follows the HashMap and is not fixed.
        return new ArrayList<>(purchaseMap.values());
    }

    void addSkuDetails(BillingSkuInfo details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    @Override
    public String toString() {
        return "Inventory(skus=" + skuMap.keySet() + ", purchases=" + purchaseMap.keySet() + ")";
    }
}
