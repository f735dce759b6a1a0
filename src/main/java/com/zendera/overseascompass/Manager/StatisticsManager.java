/*
 * Formats click and pay events into log lines written through CustomLog.e, using one shared
 * instance.
 */
package com.zendera.overseascompass.Manager;

import android.content.Context;

import com.zendera.overseascompass.utils.CustomLog;

/**
 * 统计事件：只写入日志，没有统计服务
 */
public class StatisticsManager {
    private static final String TAG = "Statistics";
    private static StatisticsManager mManager;

    /**
     * Creates the instance on the first call.
     */
    public static StatisticsManager getInstance(Context context) {
        if (mManager == null) {
            mManager = new StatisticsManager();
        }
        return mManager;
    }

    /**
     * 点击事件
     */
    public void sendClickEvent(String page, String key, String value) {
        CustomLog.e(TAG, "click page=" + page + " key=" + key + " value=" + value);
    }

    /**
     * 支付事件
     */
    public void sendPayEvent(String channel, String amount, String result) {
        CustomLog.e(TAG, "pay channel=" + channel + " amount=" + amount + " result=" + result);
    }

    /**
     * 配置项事件的值，例如 siwtch_key_1
     */
    public String getKey_Value(String key, int value) {
        // Joins with an underscore: key "mode" and 2 give "mode_2".
        return key + "_" + value;
    }
}
