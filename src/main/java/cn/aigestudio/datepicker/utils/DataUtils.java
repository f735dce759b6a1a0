/*
 * Static calendar helpers: weekday and week-of-year lookups through java.util.Calendar, month
 * lengths and leap years, and splitting of dash-separated date strings. sTerm computes an
 * approximate solar-term instant from a fixed 1900 base plus a per-year multiple and a per-term
 * minute offset. isRuMei, isChuMei, getShuJiu and getSanFu build on sTerm, shift the term date by
 * a day count derived from HuangLiUtils.getStemsBranchDay or checked with DPCNCalendar, and
 * memoize the result per year in static HashMaps that are never cleared. sTerm reuses one static
 * Calendar, so every caller reads the fields it needs before calling sTerm again.
 */
package cn.aigestudio.datepicker.utils;

import android.util.Log;

import cn.aigestudio.datepicker.bizs.calendars.DPCNCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public final class DataUtils {
    /**
     * Indexed by the term number n passed to sTerm, so n must be between 0 and 23. Each entry is
     * multiplied by 60000 to turn minutes into milliseconds.
     */
    static final long STermInfo[] = new long[]{
            0, 21208, 43467, 63836, 85337, 107014,
            128867, 150921, 173149, 195551, 218072, 240693,
            263343, 285989, 308563, 331033, 353350, 375494,
            397447, 419210, 440795, 462224, 483532, 504758
    };//24节气偏移（分钟）

    /**
     * Shared by every sTerm call and returned to callers, so the next sTerm call overwrites any
     * result a caller still holds.
     */
    private static Calendar TERM_CALENDAR = Calendar.getInstance();


    /**
     * Keyed by the year as a string. The value is the "month_day" string computed on the first
     * call for that year.
     */
    private static final HashMap<String, String> mRuMeiMap = new HashMap<String, String>();
    private static final HashMap<String, String> mChuMeiMap = new HashMap<String, String>();
    /**
     * The outer key is the year after the winter term that starts the season. The inner map goes
     * from "year_month_day" to the label of the day that opens each nine-day period.
     */
    private static final HashMap<String, HashMap<String, String>> mShuJiuMap = new HashMap<String, HashMap<String, String>>();
    /**
     * Keyed by the year string. The inner map goes from "month_day" (month 1 to 12) to one of
     * three labels.
     */
    private static final HashMap<String, HashMap<String, String>> mSanfuMap = new HashMap<String, HashMap<String, String>>();

    /**
     * 数组类型转换 ---String[] -> String[][]
     *
     * @param src    源数组
     * @param row    行
     * @param column 列
     * @return tmp 新的二维数组
     */
    public static String[][] arraysConvert(String src[], int row, int column) {
        // Copies row-major: row i takes src[i*column .. i*column+column-1]. With src {a,b,c,d},
        // row 2 and column 2 the result is {{a,b},{c,d}}. If src is shorter than row*column,
        // System.arraycopy throws.
        String[][] tmp = new String[row][column];

        for (int i = 0; i < row; i++) {
            tmp[i] = new String[column];
            System.arraycopy(src, i * column, tmp[i], 0, column);
        }

        return tmp;
    }


    /**
     * 获取参数时间为星期几
     *
     * @param year
     * @param month
     * @param day
     * @return String
     */
    public static String getDayOfWeekInt(int year, int month, int day) {
        // Calendar.getInstance starts from the current time, and the three set calls happen before
        // any get, so the lenient calendar recomputes only once. An out-of-range day rolls over
        // into the next month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        int wday = c.get(Calendar.DAY_OF_WEEK);

        String Week = "";
        // Calendar numbers Sunday as 1, so subtracting one gives "0" for Sunday through "6" for
        // Saturday.
        switch (wday) {
            case 1:
                Week = "0";
                break;
            case 2:
                Week = "1";
                break;
            case 3:
                Week = "2";
                break;
            case 4:
                Week = "3";
                break;
            case 5:
                Week = "4";
                break;
            case 6:
                Week = "5";
                break;
            case 7:
                Week = "6";
                break;
        }
        return Week;
    }

    /**
     * 获取参数时间为星期几
     *
     * @param year
     * @param month
     * @param day
     * @return String
     */
    public static String getDayOfWeek(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        int wday = c.get(Calendar.DAY_OF_WEEK);

        String Week = "";
        // Same Calendar lookup as getDayOfWeekInt, mapped to the full weekday names.
        switch (wday) {
            case 1:
                Week = "星期日";
                break;
            case 2:
                Week = "星期一";
                break;
            case 3:
                Week = "星期二";
                break;
            case 4:
                Week = "星期三";
                break;
            case 5:
                Week = "星期四";
                break;
            case 6:
                Week = "星期五";
                break;
            case 7:
                Week = "星期六";
                break;
        }
        return Week;
    }

    /**
     * 获取参数时间为星期几
     *
     * @param year
     * @param month
     * @param day
     * @return String
     */
    public static String getDayOfWeekZhou(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        int wday = c.get(Calendar.DAY_OF_WEEK);

        String Week = "";
        // Same lookup again, mapped to the short weekday names.
        switch (wday) {
            case 1:
                Week = "周日";
                break;
            case 2:
                Week = "周一";
                break;
            case 3:
                Week = "周二";
                break;
            case 4:
                Week = "周三";
                break;
            case 5:
                Week = "周四";
                break;
            case 6:
                Week = "周五";
                break;
            case 7:
                Week = "周六";
                break;
        }
        return Week;
    }

    /**
     * 计算时间为一年中第几周
     *
     * @param year
     * @param month
     * @param day
     * @return int
     */
    public static int getNumWeek(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        // WEEK_OF_YEAR follows the default locale's first day of the week and minimal days in the
        // first week, so the same date can give different numbers on different devices.
        int numWeek = c.get(Calendar.WEEK_OF_YEAR);

        return numWeek;
    }

    /**
     * 获取每月的最大天数
     *
     * @param year
     * @param month
     * @return
     */
    public static int getMothonDays(int year, int month) {
        // 获取指定月份的天数
        int days = 0;
        // 该年的1，3，5，7，8，10,12个月为31天，判断是不是闰年,闰年二月为29天
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            // Any month outside 1 to 12 falls through every branch and returns 0.
            days = 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            days = 30;
        } else if (month == 2) {
            if (isLeapYear(year)) {
                days = 29;
            } else {
                days = 28;
            }
        }
        return days;
    }

    /**
     * 计算是否是闰年
     *
     * @param year
     * @return
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 1900 gives false (divisible by 100 but not by 400), and 2000 and 2024
        // give true.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? true : false;
    }

    /**
     * 按照“-”进行拆分字符串,获取年,月,日
     *
     * @param str
     * @return
     */
    public static String[] getStringOfDay(String str) {
        // "2020-01-05" gives {"2020","01","05"}. Leading zeros are kept, and a string without a
        // dash gives a one-element array.
        String[] strs = str.split("[-]");
        return strs;
    }

    /**
     * 获取年,月,日
     *
     * @param time
     * @return
     */
    public static String getStringTime(String time) {
        StringBuilder builder = new StringBuilder("");
        String[] date = getStringOfDay(time);
        // "2020-01-05" becomes "2020年01月05日". Input with fewer than three dash-separated parts
        // throws ArrayIndexOutOfBoundsException.
        builder.append(date[0] + "年").append(date[1] + "月").append(date[2] + "日");
        return builder.toString();
    }

    /**
     * 获取月,日
     */
    public static String getStringMonthday(String time) {
        StringBuilder builder = new StringBuilder("");
        String[] date = getStringOfDay(time);
        // Uses only parts 1 and 2, so "2020-01-05" becomes "01月05日".
        builder.append(date[1] + "月").append(date[2] + "日");
        return builder.toString();
    }

    public static Calendar sTerm(int y, int n) {
        // The base is set in the default time zone, so the absolute base instant, and with it
        // every derived term, depends on the device's zone.
        TERM_CALENDAR.set(1900, 0, 6, 2, 5, 0);
        long temp = TERM_CALENDAR.getTime().getTime();
        // The result is base + 31556925974.7 × (y − 1900) + STermInfo[n] minutes in milliseconds.
        // The sum is computed as a double and truncated to long.
        TERM_CALENDAR.setTime(new Date(
                (long) ((31556925974.7 * (y - 1900) + STermInfo[n] * 60000L) + temp)));

        return TERM_CALENDAR;
    }

    public static boolean isRuMei(int year, int month, int day) {
        // A cached year compares the query only against the stored string. The calculation below
        // runs only on the first call for a year.
        String str = mRuMeiMap.get("" + year);
        try {
            if (str != null) {
                return (month + "_" + day).equals(str);
            } else {
                Calendar calendar = sTerm(year, 10);
                int m_month = calendar.get(Calendar.MONTH);
                int m_day = calendar.get(Calendar.DAY_OF_MONTH);
                // Term 10 is shifted forward to the next matching day. gan is the index reduced
                // modulo 10 into 1..10.
                int index = HuangLiUtils.getStemsBranchDay(calendar);
                int gan;
                if (index == 0) {
                    gan = 1;
                } else {
                    gan = index % 10 + 1;
                }

                int m_count = getMothonDays(year,month);
                if (gan >= 3) {
                    // For gan ≥ 3 the shift is 13 − gan days, so gan 5 adds 8. Otherwise it is 3 −
                    // gan, so gan 1 adds 2. A day past m_count wraps with a modulo: day 35 in a
                    // 31-day month becomes 4 of the next month.
                    m_day = m_day + (10 + 3) - gan;
                    if (m_day > m_count) {
                        m_month += 1;
                        m_day = m_day % m_count;
                    }
                } else {
                    m_day = m_day + 3 - gan;
                    if (m_day > m_count) {
                        m_month += 1;
                        m_day = m_day % m_count;
                    }
                }

                // The value is cached before it is compared, so later calls for the same year skip
                // sTerm entirely.
                mRuMeiMap.put("" + year, m_month + "_" + m_day);
                if (m_month == month && m_day == day) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception is logged and ends in false, so a failed year is not cached and is
            // recomputed on the next call.
            Log.e("rumei ==", e.getMessage());
        }
        return false;
    }


    public static boolean isChuMei(int year, int month, int day) {
        try {
            String str = mChuMeiMap.get("" + year);
            if (str != null) {
                return (month + "_" + day).equals(str);
            } else {
                // Works like isRuMei but starts from term 12 and reduces the index modulo 12 into
                // 1..12.
                Calendar calendar = sTerm(year, 12);
                int m_month = calendar.get(Calendar.MONTH);
                int m_day = calendar.get(Calendar.DAY_OF_MONTH);
                int index = HuangLiUtils.getStemsBranchDay(calendar);
                int zhi;
                if (index == 0) {
                    zhi = 1;
                } else {
                    zhi = index % 12 + 1;
                }

                int m_count = getMothonDays(year,month);
                if (zhi >= 8) {
                    // For zhi ≥ 8 the shift is 20 − zhi days, so zhi 10 adds 10. Otherwise it is 8
                    // − zhi, so zhi 3 adds 5. The same wrap rule applies.
                    m_day = m_day + (12 + 8) - zhi;
                    if (m_day > m_count) {
                        m_month += 1;
                        m_day = m_day % m_count;
                    }
                } else {
                    m_day = m_day + 8 - zhi;
                    if (m_day > m_count) {
                        m_month += 1;
                        m_day = m_day % m_count;
                    }
                }

                mChuMeiMap.put("" + year, m_month + "_" + m_day);
                if (m_month == month && m_day == day) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("chumei ==", e.getMessage());
        }
        return false;
    }


    public static String getShuJiu(int year, int month, int day) {
        // Dates from November on belong to the season keyed by the next year. For example,
        // 2020-12-25 and 2021-01-05 both look up "2021".
        HashMap<String, String> hashMap = mShuJiuMap.get(month >= 11 ? "" + (year + 1) : ("" + year));
        String s = "";
        if (hashMap != null) {
            s = hashMap.get(year + "_" + month + "_" + day);
            if (s == null) s = "";
        } else {
            HashMap<String, String> currentHash = new HashMap<>();
            // Moves year back to the year whose winter term opens the season. After this, the
            // season is stored under year + 1.
            if (month < 11) {
                year = year - 1;
            }
            // DateTime is built right away because calendar is the shared TERM_CALENDAR.
            Calendar calendar = sTerm(year, 23);
            DateTime dateTime = new DateTime(calendar);
            //数九从冬至开始
            DPCNCalendar dpcnCalendar = new DPCNCalendar();
            // If DPCNCalendar does not treat the computed day as a solar term, the start moves one
            // day later.
            if (!dpcnCalendar.isSolarTerm(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth())) {
                dateTime = dateTime.plusDays(1);
            }

            try {
                //每九为九天
                for (int i = 0; i < 9; i++) {
                    // Only the first day of each nine-day period gets an entry, at offsets 0, 9,
                    // …, 72 days from the start, so the days in between return "".
                    DateTime realDateTime = dateTime.plusDays(i * 9);
                    int m_year = realDateTime.getYear();
                    int m_month = realDateTime.getMonthOfYear();
                    int m_day = realDateTime.getDayOfMonth();
                    switch (i) {
                        case 0:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "一九");
                            break;
                        case 1:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "二九");
                            break;
                        case 2:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "三九");
                            break;
                        case 3:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "四九");
                            break;
                        case 4:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "五九");
                            break;
                        case 5:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "六九");
                            break;
                        case 6:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "七九");
                            break;
                        case 7:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "八九");
                            break;
                        case 8:
                            currentHash.put(m_year + "_" + m_month + "_" + m_day, "九九");
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e("execption", "getShuJiu=" + e.toString());
            }
            // year was decremented for months before November, so this key matches the one read at
            // the top of the method.
            mShuJiuMap.put(year + 1 + "", currentHash);
            // For month < 11, year + 1 restores the queried year. For example, a query for
            // 2021-1-5 looks up "2021_1_5" in the season that started in 2020.
            s = currentHash.get((month < 11 ? year + 1 : year) + "_" + month + "_" + day);
            if (s == null) s = "";
        }
        return s;
    }

    /**
     * 获取三伏数据
     *
     * @param year
     * @param month
     * @param day
     * @return
     */

    public static String getSanFu(int year, int month, int day) {
        HashMap<String, String> map = mSanfuMap.get(year + "");
        if(map != null) {
            String str = map.get(month + "_" + day);
            return str != null ? str : "";
        } else {
            HashMap<String, String> map1 = new HashMap<String, String>();
            // calendar is the shared TERM_CALENDAR, so dateTime takes its instant here, before the
            // later sTerm(year, 14) call overwrites it.
            Calendar calendar = sTerm(year, 11);
            DateTime dateTime = new DateTime(calendar);
            if (year == 2019) {
                dateTime = dateTime.minusDays(1);
                // For 2019 only, the start moves one day earlier, and calendar is moved with it so
                // the stem-branch lookup below uses the shifted day.
                calendar.set(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
            }
            int index = HuangLiUtils.getStemsBranchDay(calendar);
            int gan = index % 10 + 1;

            //初伏
            if (gan <= 7) {
                // gan 3 moves the start 24 days later and gan 9 moves it 28 days later. The key
                // uses Joda's 1-to-12 month.
                dateTime = dateTime.plusDays(7 - gan + 20);
            } else {
                dateTime = dateTime.plusDays(30 - gan + 7);
            }
            int m_month = dateTime.getMonthOfYear();
            int m_day = dateTime.getDayOfMonth();
            map1.put(m_month + "_" + m_day, "初伏");

            //中伏
            dateTime = dateTime.plusDays(10);
            m_month = dateTime.getMonthOfYear();
            m_day = dateTime.getDayOfMonth();
            map1.put(m_month + "_" + m_day, "中伏");


            //末伏
            Calendar mofu = sTerm(year, 14);
            int mofu_index = HuangLiUtils.getStemsBranchDay(mofu);
            int mofu_gan = mofu_index % 10 + 1;

            DateTime temp_mofu = new DateTime(mofu);
            // The third entry comes from term 14. A gan below 7 adds 7 − gan (gan 5 adds 2), gan 7
            // adds 10, and a higher gan adds 17 − gan (gan 9 adds 8).
            if (mofu_gan < 7) {
                temp_mofu = temp_mofu.plusDays(7 - mofu_gan);
            } else if (mofu_gan == 7) {
                temp_mofu = temp_mofu.plusDays(10);
            } else {
                temp_mofu = temp_mofu.plusDays(10 - mofu_gan + 7);
            }
            m_month = temp_mofu.getMonthOfYear();
            m_day = temp_mofu.getDayOfMonth();
            map1.put(m_month + "_" + m_day, "末伏");

            // The cached map holds exactly three keys, one per label, so every other day of that
            // year returns "".
            mSanfuMap.put(year + "", map1);
            String str = map1.get(month + "_" + day);
            return str != null ? str : "";
        }
    }

}
