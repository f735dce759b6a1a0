// Stand-in for the Google Play in-app billing helper (not served): a product's store listing.
package com.zendera.util;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + mSku + ", price=" + mPrice + "}";
    }
}
