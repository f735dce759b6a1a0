// Stand-in for the date-picker library's DPCNCalendar (not served): only isSolarTerm, computed
// from the sun's apparent ecliptic longitude (low-precision solar formula, about 0.01 degree).
package cn.aigestudio.datepicker.bizs.calendars;

public class DPCNCalendar {
    private static final double DELTA_T_DAYS = 69.0 / 86400; // TT - UT，近年约 69 秒

    /**
     * Whether one of the 24 solar terms (the sun's longitude crossing a multiple of 15 degrees)
     * falls on this day in China time (UTC+8). month is 1..12.
     */
    public boolean isSolarTerm(int year, int month, int day) {
        // 北京时间当日 00:00 到次日 00:00
        double start = julianDay(year, month, day) - 8.0 / 24;
        return (int) Math.floor(sunLongitude(start) / 15) != (int) Math.floor(sunLongitude(start + 1) / 15);
    }

    // 公历日期 0 时 (UT) 的儒略日
    private static double julianDay(int year, int month, int day) {
        int a = (14 - month) / 12;
        long y = year + 4800 - a;
        int m = month + 12 * a - 3;
        long jdn = day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
        return jdn - 0.5;
    }

    // 太阳视黄经（度，0..360）
    private static double sunLongitude(double jdUt) {
        double t = (jdUt + DELTA_T_DAYS - 2451545.0) / 36525;
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        return ((lambda % 360) + 360) % 360;
    }
}
