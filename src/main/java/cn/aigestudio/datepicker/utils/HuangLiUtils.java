/*
 * Computes the sexagenary stem-branch label of a calendar day and looks up per-stem direction data
 * from a raw JSON resource. The day index is the Julian day number's offset from a fixed 1900
 * reference. initData must succeed before getShenWei returns anything.
 */
package cn.aigestudio.datepicker.utils;

import android.content.Context;
import android.util.Log;

import cn.aigestudio.datepicker.R;
import cn.aigestudio.datepicker.entities.ShenWei;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;
import java.util.Map;

/**
 * 黄历：日干支与诸神方位
 */
public class HuangLiUtils {
    private static final String TIAN_GAN = "甲乙丙丁戊己庚辛壬癸";
    private static final String DI_ZHI = "子丑寅卯辰巳午未申酉戌亥";
    // 1900-01-01 的儒略日数，那天是甲戌（序号 10）
    private static final long JDN_1900 = julianDayNumber(1900, 1, 1);

    // 日天干 -> 方位，来自 raw/shenwei
    private static volatile Map<String, ShenWei> mShenWeiMap;

    /**
     * 载入方位表，只读一次
     */
    public static synchronized void initData(Context context) {
        // A failed load leaves the map null, so a later call tries again.
        if (mShenWeiMap != null) {
            return;
        }
        try {
            String json = JsonUtils.getRawJson(context, R.raw.shenwei);
            mShenWeiMap = new Gson().fromJson(json, new TypeToken<Map<String, ShenWei>>() {
            }.getType());
        } catch (Exception e) {
            Log.e("HuangLiUtils", "initData " + e);
        }
    }

    /**
     * 日干支序号 0..59，0 为甲子；只看日历的年月日
     */
    public static int getStemsBranchDay(Calendar calendar) {
        // Calendar.MONTH counts from 0, hence the +1. Time of day plays no part.
        long days = julianDayNumber(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)) - JDN_1900;
        // Adding 10 gives 1900-01-01 index 10. The second modulo keeps earlier dates non-negative:
        // days = -20 gives -10 % 60 = -10, then 50.
        return (int) (((days + 10) % 60 + 60) % 60);
    }

    /**
     * 日干支文字，如 "甲子"
     */
    public static String getStemsBranchDayAsString(Calendar calendar) {
        int index = getStemsBranchDay(calendar);
        // Index 10 gives stem 10 % 10 = 0 and branch 10 % 12 = 10.
        return "" + TIAN_GAN.charAt(index % 10) + DI_ZHI.charAt(index % 12);
    }

    /**
     * 某日天干的诸神方位，未知天干或未 initData 时为 null
     */
    public static ShenWei getShenWei(String stem) {
        // A single volatile read, so the null check and the lookup use the same map.
        Map<String, ShenWei> map = mShenWeiMap;
        return map == null || stem == null ? null : map.get(stem);
    }

    // 公历日期的儒略日数
    private static long julianDayNumber(int year, int month, int day) {
        // January and February count as months 10 and 11 of the year before. For 1900-01-01, a =
        // 1, y = 6699 and m = 10, which gives 2415021.
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
