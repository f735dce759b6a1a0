package cn.aigestudio.datepicker.utils;

import static org.junit.Assert.*;

import cn.aigestudio.datepicker.entities.FestivalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Festivals from the shipped raw/festivadata and the 2024 almanac days of DataUtils. */
@RunWith(RobolectricTestRunner.class)
public class AlmanacTest {

    private static String festival(int lY, int lM, int lD, int sY, int sM, int sD) throws Exception {
        FestivalData.FestivalDataInterior f = FestivalUtils.getJieri(lY, lM, lD, sY, sM, sD);
        return f == null ? null : f.getV();
    }

    @Test
    public void festivalsFromShippedData() throws Exception {
        FestivalUtils.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("劳动节", festival(2024, 3, 23, 2024, 5, 1));   // solar
        assertEquals("中秋节", festival(2024, 8, 15, 2024, 9, 17));  // lunar
        assertEquals("母亲节", festival(2024, 4, 5, 2024, 5, 12));   // second Sunday of May
        assertNull(festival(2024, 2, 3, 2024, 3, 12));              // ordinary day
        assertNull(festival(1971, 5, 28, 1971, 6, 20));             // Father's Day before its first year
        // 2020-10-01 was also Mid-Autumn: the higher priority wins
        assertEquals("国庆节", festival(2020, 8, 15, 2020, 10, 1));
    }

    @Test
    public void sanFuAndShuJiu2024() {
        assertEquals("初伏", DataUtils.getSanFu(2024, 7, 15)); // first call of the year
        assertEquals("中伏", DataUtils.getSanFu(2024, 7, 25));
        assertEquals("末伏", DataUtils.getSanFu(2024, 8, 14));
        assertEquals("", DataUtils.getSanFu(2024, 8, 4));

        assertEquals("一九", DataUtils.getShuJiu(2024, 12, 21)); // first call of the winter
        assertEquals("", DataUtils.getShuJiu(2024, 12, 22));
        assertEquals("三九", DataUtils.getShuJiu(2025, 1, 8)); // the winter spans the new year
    }
}
