/*
 * Static helpers that start asynchronous IabHelper operations: price lookup, purchase, inventory
 * query and consumption. Results arrive later on listeners, so every method returns before its
 * outcome is known. queryBuyGood chains into consumeGood once it finds an owned purchase. When
 * IabHelper throws IabAsyncInProgressException, the request is logged and dropped, not retried.
 */
package com.zendera.overseascompass.googlepay;

import android.app.Activity;

import com.zendera.overseascompass.utils.CustomLog;
import com.zendera.util.IabHelper;
import com.zendera.util.IabResult;
import com.zendera.util.Inventory;
import com.zendera.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {

    /**
     * Wraps goodsId in a one-element list for the inventory query. The price that comes back is
     * only logged, and nothing is returned to the caller.
     */
    public static void getGoods(final IabHelper mHelper, final String goodsId) {

        List<String> productNameList = new ArrayList<>();
        productNameList.add(goodsId);

        try {
            mHelper.queryInventoryAsync(true, productNameList, null, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // Returns silently when there is no inventory or no details for goodsId, which
                    // also protects the getSkuDetails call on the next line.
                    if (inventory == null || inventory.getSkuDetails(goodsId) == null) {
                        return;
                    }
                    String price = inventory.getSkuDetails(goodsId).getPrice();
                    CustomLog.e("当前商品价格==" + price);

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            CustomLog.e("当前商品价格error==" + e.getMessage());
        }
    }

    /**
     * Passes orderId along with goodsId when launching the purchase. The outcome goes to the
     * caller's listener; if the launch throws, the failure is only logged.
     */
    public static void purchaseGoods(Activity activity, IabHelper mHelper, String goodsId, String orderId, IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener) {
        try {
            mHelper.launchPurchaseFlow(activity, goodsId, 10001, mPurchaseFinishedListener, orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            CustomLog.e("当前购买结果error=" + e.getMessage());
        }
    }

    /**
     * Queries owned purchases and, if one matches goodsId, consumes it at once from inside the
     * callback. This starts a second asynchronous operation after the first has finished.
     */
    public static void queryBuyGood(final IabHelper mHelper, final String goodsId) {

        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    // 处理查询的商品信息

                    if(result!=null){
                        CustomLog.e("查询当前购买的东西="+result.toString());
                    }
                    if (inv != null) {
                        CustomLog.e("查询当前购买的东西=" + inv.toString());
                        // getPurchase gives null when goodsId is not among the owned items, and
                        // that case is only logged.
                        Purchase myPurchase = inv.getPurchase(goodsId);
                        if (myPurchase != null) {
                            consumeGood(myPurchase, mHelper);
                        } else {
                            CustomLog.e("查询当前购买的东西是空的=");
                        }
                    }

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            CustomLog.e("查询当前购买的东西error=" + e.toString());
        }

    }

    public static void queryBuyGoods(final IabHelper mHelper, IabHelper.QueryInventoryFinishedListener mQueryFinishedListener) {
        try {
            // Results go to the caller's listener. Unlike the other helpers, this one also catches
            // IllegalStateException, so that failure is logged rather than thrown.
            mHelper.queryInventoryAsync(mQueryFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            CustomLog.e("查询当前购买的东西error=" + e.toString());
        } catch (IllegalStateException e) {
            CustomLog.e("查询当前购买的东西error=" + e.toString());

        }
    }

    /**
     * The outcome of consuming is only logged, so callers are never told whether it worked.
     */
    public static void consumeGood(Purchase p, IabHelper mHelper) {
        try {
            mHelper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    if (purchase != null) {
                        CustomLog.e("当前消耗的商品=" + purchase.toString());
                    }
                    if (result != null) {
                        CustomLog.e("当前消耗的商品=" + result.toString());
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            CustomLog.e("当前消耗的商品error=" + e.toString());
        }
    }

    /**
     * Consumes several purchases in one call and reports completion through the caller's
     * multi-purchase listener.
     */
    public static void consumeGoods(List<Purchase> p, IabHelper mHelper, IabHelper.OnConsumeMultiFinishedListener
            mConsumeMultiFinishedListener) {
        try {
            mHelper.consumeAsync(p, mConsumeMultiFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            CustomLog.e("当前消耗的商品error=" + e.toString());
        }
    }
}
