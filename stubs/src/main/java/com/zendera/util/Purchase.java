// Stand-in for the Google Play in-app billing helper (not served): one purchase of a product.
package com.zendera.util;

public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final long mPurchaseTime;
    private final String mDeveloperPayload;

    /**
     * Fields are set directly here, while the billing helper's Purchase builds them by parsing the
     * purchase JSON.
     */
    public Purchase(String sku, String orderId, long purchaseTime, String developerPayload) {
        mSku = sku;
        mOrderId = orderId;
        mPurchaseTime = purchaseTime;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + mSku + ", orderId=" + mOrderId + ", purchaseTime=" + mPurchaseTime
                + ", developerPayload=" + mDeveloperPayload + "}";
    }
}
