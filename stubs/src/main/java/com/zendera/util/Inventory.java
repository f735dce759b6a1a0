// Stand-in for the Google Play in-app billing helper (not served): the products and purchases a query found.
package com.zendera.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    /**
     * Nothing here fills this map, so getSkuDetails always gives null, unlike Play-backed queries.
     */
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    Inventory() {
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }

    @Override
    public String toString() {
        return "Inventory{skus=" + mSkuMap.values() + ", purchases=" + mPurchaseMap.values() + "}";
    }
}
