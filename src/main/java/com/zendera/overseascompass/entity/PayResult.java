/*
 * Wraps a payment result map as three strings and, when result holds JSON, the nested response
 * object.
 */
package com.zendera.overseascompass.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * result 中的 alipay_trade_app_pay_response，解析失败时为 null
     */
    public Response response;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        // {"alipay_trade_app_pay_response":{"total_amount":"9.00"}} gives total_amount "9.00". A
        // missing key leaves response null.
        if (!TextUtils.isEmpty(result)) {
            try {
                Result parsed = new Gson().fromJson(result, Result.class);
                if (parsed != null) {
                    response = parsed.response;
                }
            } catch (RuntimeException e) {
                // Gson throws a runtime exception on malformed JSON, which ends here.
                response = null;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    private static class Result {
        @SerializedName("alipay_trade_app_pay_response")
        Response response;
    }

    public static class Response {
        /**
         * The field name matches the JSON key as written.
         */
        public String total_amount;
    }
}
