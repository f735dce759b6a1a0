/*
 * Reads the version name of the app's own package; a lookup failure is logged and gives an empty
 * string instead of throwing.
 */
package com.zendera.overseascompass.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CustomUtils {

    /**
     * 获取应用版本名
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CustomLog.e("getAppVersion " + e.getMessage());
            return "";
        }
    }
}
