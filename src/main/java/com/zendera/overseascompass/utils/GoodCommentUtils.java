package com.zendera.overseascompass.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zendera.overseascompass.ZendeRaApplication;

import java.util.HashMap;

/**
 * 好评界面工具类
 */
public class GoodCommentUtils {

    /**
     * Keys must equal Build.MANUFACTURER exactly, including case; for example, "xiaomi" would miss
     * "Xiaomi" and fall back to the generic intent.
     */
    static HashMap<String, String> MARKETS_MAP = new HashMap<>();

    static {
        MARKETS_MAP.put("Xiaomi", "com.xiaomi.market");
        MARKETS_MAP.put("HUAWEI", "com.huawei.appmarket");
        MARKETS_MAP.put("OPPO", "com.oppo.market");
        MARKETS_MAP.put("flyme", "com.meizu.mstore");
        MARKETS_MAP.put("vivo", "com.bbk.appstore");
    }


    /**
     * 获取当前手机厂商对应的应用市场
     *
     * @return 应用市场包名，没有对应市场时为null
     */
    public static String getCurrentOsMarket() {
        String rom = Build.MANUFACTURER;// 如 "Xiaomi"
        String market = MARKETS_MAP.get(rom);
        return market;
    }

    /**
     * 复写启动市场
     *
     * @param context
     */
    public static void startAppMarket(Context context) {
        String market = getCurrentOsMarket();
        // A null result, meaning no mapped manufacturer, selects the generic overload.
        if (TextUtils.isEmpty(market)) {
            startAppMarket(context, ZendeRaApplication.getInstance().getPackageName());
        } else {
            startAppMarket(context, ZendeRaApplication.getInstance().getPackageName(), market);
        }

    }

    /**
     * 无具体市场启动应用市场
     *
     * @param context
     * @param packageName
     */
    public static void startAppMarket(Context context, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets this start from a context that is not an Activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 有具体市场启动应用市场
     *
     * @param context
     * @param packageName
     * @param marketPkg
     */
    public static void startAppMarket(Context context, String packageName, String marketPkg) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                // Restricts the intent to that market. If it is not installed, startActivity
                // throws and the catch below falls back to the generic intent.
                intent.setPackage(marketPkg);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Retries without setPackage, so any store can handle the link.
            startAppMarket(context, packageName);
        }
    }
}
