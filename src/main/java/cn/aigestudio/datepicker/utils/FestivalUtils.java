/*
 * Finds holiday entries for a date from festival data held in a static field, so getInstance must
 * run before any lookup. Three maps are keyed by date: a solar month-day, a lunar month-day, and a
 * month plus week-of-month plus weekday code. Entries are kept only if their start year is not
 * after the given year and their priority meets a threshold. getJieri merges all three maps and
 * returns the top entry, while the other lookups each return a filtered list from one map.
 */
package cn.aigestudio.datepicker.utils;

import android.content.Context;
import android.util.Log;

import cn.aigestudio.datepicker.R;
import cn.aigestudio.datepicker.entities.FestivalData;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FestivalUtils {
    /**
     * Shared by every static lookup. It is null until getInstance runs and is replaced on each
     * later call.
     */
    private static  FestivalData mFestivalData ;
    private static final FestivalUtils festivalUtils = new FestivalUtils();


    /**
     * Re-parses the JSON on every call, so newly saved preference data takes effect at once. The
     * returned instance holds no state of its own.
     */
    public static FestivalUtils getInstance(Context context) throws IOException {

        String json = context.getSharedPreferences("holiday", Context.MODE_PRIVATE).getString("holiday_info", "");
        Gson gson = new Gson();
        // A missing key yields the "" default, so the bundled raw resource becomes the fallback.
        if (json == null || "".equals(json)) {
            json = JsonUtils.getRawJson(context, R.raw.festivadata);
        }
        mFestivalData = gson.fromJson(json, FestivalData.class);
        return festivalUtils;

    }

    /**
     * Builds the week-map key from the two-digit month, the week-of-month ceil(day/7), and the
     * weekday code. For month 5, day 15, ceil(15/7.0)=3, giving "05" + "3" + the weekday code.
     */
    static String getWeekIndexString(Integer year,Integer month,Integer day){
        //公历
        Integer num =  Double.valueOf(Math.ceil(day/7.0)).intValue();
        String week = DataUtils.getDayOfWeekInt(year,month,day);
        Log.e("节日==",year+"，"+month+"，"+day+"，"+week);
        return String.format("%s%s%s",getNumber2Str(month),num,week);
    }
    /**
     * Pads values below 10 to two digits: 9 gives "09" and 12 gives "12".
     */
    static String getNumber2Str(Integer num){
        return num<10? "0"+num.toString():num.toString();
    }

        /**
         * Lunar fields key the lunar map, and solar fields key both the solar and week maps.
         * Returns null when no entry passes the filters. The data field is dereferenced without a
         * check.
         */
        public static FestivalData.FestivalDataInterior getJieri(Integer lYear, Integer lMonth,Integer lDay,Integer sYear, Integer sMonth,Integer sDay) throws IOException {
            FestivalData festivalData = mFestivalData;
            List<FestivalData.FestivalDataInterior> jieriList=new ArrayList<>();

            String sDateString =getNumber2Str(sMonth)+getNumber2Str(sDay);
            List<FestivalData.FestivalDataInterior> sJieriList = festivalData.getS().get(sDateString);
            if(sJieriList!=null) {
                for (FestivalData.FestivalDataInterior fd : sJieriList
                ) {
                    // y and p are parsed from strings, so a non-numeric value throws
                    // NumberFormatException.
                    if (sYear >= Integer.parseInt(fd.getY()) && Integer.parseInt(fd.getP()) >= 3) {
                        jieriList.add(fd);
                    }
                }
            }

            String lDateString =getNumber2Str(lMonth)+getNumber2Str(lDay);
            List<FestivalData.FestivalDataInterior> lJieriList = festivalData.getL().get(lDateString);
            if(lJieriList!=null) {
                for (FestivalData.FestivalDataInterior fd : lJieriList
                ) {
                    if (lYear >= Integer.parseInt(fd.getY()) && Integer.parseInt(fd.getP()) >= 3) {
                        jieriList.add(fd);
                    }
                }
            }

            String wDateString =getWeekIndexString(sYear, sMonth, sDay);
            List<FestivalData.FestivalDataInterior> wJieriList = festivalData.getW().get(wDateString);
            if(wJieriList!=null) {
                for (FestivalData.FestivalDataInterior fd : wJieriList
                ) {
                    if (sYear >= Integer.parseInt(fd.getY()) && Integer.parseInt(fd.getP()) >= 3) {
                        jieriList.add(fd);
                    }
                }
            }


            FestivalData.FestivalDataInterior festivalDataInterior =null;
            // Collections.sort is stable, so equal priorities keep insertion order: solar, then
            // lunar, then week. A solar p 4 therefore beats a lunar p 4.
            if(jieriList.size()>0) {
                // highest priority first
                Collections.sort(jieriList, new Comparator<FestivalData.FestivalDataInterior>() {
                    @Override
                    public int compare(FestivalData.FestivalDataInterior o1, FestivalData.FestivalDataInterior o2) {
                        int p1 = Integer.parseInt(o1.getP());
                        int p2 = Integer.parseInt(o2.getP());
                        return p2-p1;
                    }
                });

                for (FestivalData.FestivalDataInterior fd: jieriList
                     ) {
                }
                festivalDataInterior =jieriList.get(0);
            }
            return festivalDataInterior;
        }

    public static List<FestivalData.FestivalDataInterior> getLunarJieRi(int nowYear,int month, int day){
        FestivalData festivalData = mFestivalData;
        List<FestivalData.FestivalDataInterior> jieriList = new ArrayList<>(3);
        // Unloaded data gives an empty list here instead of an exception.
        if (mFestivalData!=null) {

            String lDateString = getNumber2Str(month) + getNumber2Str(day);
            List<FestivalData.FestivalDataInterior> lJieriList = festivalData.getL().get(lDateString);
            if (lJieriList != null) {
                for (FestivalData.FestivalDataInterior fd : lJieriList
                ) {
                    if (nowYear >= Integer.parseInt(fd.getY()) && Integer.parseInt(fd.getP()) >= 3) {
                        jieriList.add(fd);
                    }
                }
            }
        }

        return  jieriList;
    }

    public static List<FestivalData.FestivalDataInterior> getWeekJieRi(int nowYear,int month, int day){
        FestivalData festivalData = mFestivalData;
        List<FestivalData.FestivalDataInterior> jieriList = new ArrayList<>(3);
        String wDateString = getWeekIndexString( nowYear, month, day);
        List<FestivalData.FestivalDataInterior> wJieriList = festivalData.getW().get(wDateString);
        if(wJieriList!=null) {
            for (FestivalData.FestivalDataInterior fd : wJieriList
            ) {
                // The week lookup uses a stricter threshold of 6.
                if (nowYear >= Integer.parseInt(fd.getY()) && Integer.parseInt(fd.getP()) >= 6) {
                    jieriList.add(fd);
                }
            }
        }
        return  jieriList;
    }

    public static List<FestivalData.FestivalDataInterior>getJieRi(int nowYear,int month, int day){
        FestivalData festivalData = null;
        List<FestivalData.FestivalDataInterior> jieriList =null;
        try {
            festivalData = mFestivalData;
            jieriList = new ArrayList<>(3);
            String sDateString = getNumber2Str(month) + getNumber2Str(day);
            List<FestivalData.FestivalDataInterior> sJieriList = festivalData.getS().get(sDateString);
            if (sJieriList != null) {
                for (FestivalData.FestivalDataInterior fd : sJieriList
                ) {
                    // The solar-only lookup requires a priority of at least 5.
                    if (nowYear >= Integer.parseInt(fd.getY()) && Integer.parseInt(fd.getP()) >= 5) {
                        jieriList.add(fd);
                    }
                }
            }
        }catch (Exception e){
            // Any exception, including unloaded data or an unparsable y or p, returns null, so
            // callers must handle null as well as an empty list.
            return  null;
        }

        return  jieriList;
    }

}
