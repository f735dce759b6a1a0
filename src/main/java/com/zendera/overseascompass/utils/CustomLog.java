/*
 * Static wrappers over android.util.Log with one fixed default tag; String.valueOf makes a null
 * message print as "null".
 */
package com.zendera.overseascompass.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class CustomLog {
    private static final String TAG = "ZendeRa";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
