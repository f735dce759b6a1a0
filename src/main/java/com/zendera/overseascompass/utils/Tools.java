/*
 * Static helpers shared by the screens: coordinate text trimming, connectivity and package checks,
 * screen width, a one-stream SoundPool, a clock string and a localized network-error toast.
 * Helpers without a Context parameter take theirs from ZendeRaApplication.getInstance().
 * installApk only delegates to VersionUtil.
 */
package com.zendera.overseascompass.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.ZendeRaApplication;

import java.io.File;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

public class Tools {

    private static final String WIFI_PACKAGE = "com.snda.wifilocating";

    /**
     * 经纬度显示：最多保留 6 位小数，空值显示为空
     */
    public static String filterLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return "";
        }
        int dot = location.indexOf('.');
        // Truncates rather than rounds: "23.12912345" has its dot at index 2 and eight digits
        // after it, so substring(0, 9) gives "23.129123". A string with no dot, or six or fewer
        // decimals, is returned as is.
        if (dot >= 0 && location.length() - dot - 1 > 6) {
            return location.substring(0, dot + 7);
        }
        return location;
    }

    /**
     * 是否有网络连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as offline.
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 安装 apk，与 VersionUtil.installApk 相同
     */
    public static void installApk(File file) {
        VersionUtil.installApk(file);
    }

    /**
     * 已安装应用的版本号，未安装返回 0
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Works for any package name; a missing package maps to 0, so any positive version
            // code compares as higher than it.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 是否安装了 WiFi 万能钥匙
     */
    public static boolean isInstallWifi() {
        try {
            // Only the presence of the package is checked; the returned info is discarded.
            ZendeRaApplication.getInstance().getPackageManager().getPackageInfo(WIFI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showNetWorkTip() {
        ZendeRaApplication app = ZendeRaApplication.getInstance();
        // The resource text goes through LanguageManager before it is shown, like the other
        // user-facing strings here.
        Toasty.normal(app, LanguageManager.getInstance().getTargetLanguageText(app.getString(R.string.network_error_tip))).show();
    }

    /**
     * 创建 SoundPool 并加载音频，加载完成后回调 OnLoadCompleteListener
     */
    public static SoundPool getSoundPool(int rawRes) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // A single stream means at most one sound plays at a time from this pool.
        SoundPool soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build();
        // load runs asynchronously, so the sound is not playable at the moment the pool is
        // returned.
        soundPool.load(ZendeRaApplication.getInstance(), rawRes, 1);
        return soundPool;
    }

    /**
     * 秒数转成 HH:mm:ss，负数按 0 处理
     */
    public static String getTimeString(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not capped at 24: 90061 seconds gives 25 hours, 61 / 60 = 1 minute and 1
        // second, so "25:01:01". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
