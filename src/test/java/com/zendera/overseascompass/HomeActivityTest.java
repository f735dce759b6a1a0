/*
 * Robolectric tests of the home screen on a fixed xxhdpi phone size with native graphics. Fake
 * sensor events drive the compass value, the heading text and the magnetic-field text. A shadowed
 * Geocoder and simulated fixes drive the coordinate and place text, the almanac worker fills the
 * god directions drawn on the dial, and a local server answers the update check. resetState clears
 * the location singleton and stored config before each test, and assertTraditional walks a view
 * tree to check that every shown text is already in traditional Chinese.
 */
package com.zendera.overseascompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.zendera.overseascompass.constant.CompassType;
import com.zendera.overseascompass.event.SwitchCompassEvent;
import com.zendera.overseascompass.location.LocationManager;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.ui.GuideActivity;
import com.zendera.overseascompass.ui.HomeActivity;
import com.zendera.overseascompass.utils.VersionUtil;
import com.zendera.overseascompass.widget.CompassView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.aigestudio.datepicker.entities.ShenWei;
import cn.aigestudio.datepicker.utils.HuangLiUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/** The home screen as the app builds it, driven by simulated sensors, location and server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi", shadows = HomeActivityTest.PlaceGeocoder.class)
public class HomeActivityTest {

    /** The geocoder answers a fix on land with one place in Guangzhou, and one at sea (latitude 0) with none. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Only latitude is tested, so any fix at latitude 0 gets no address whatever its
            // longitude.
            if (latitude == 0) return Collections.emptyList();
            Address address = new Address(Locale.SIMPLIFIED_CHINESE);
            address.setLocality("广州市");
            address.setSubLocality("天河区");
            return Collections.singletonList(address);
        }
    }

    private SensorManager sensors;

    /** Singletons outlive a test: no location client, no cached fix, no stored settings. */
    static void resetState() throws Exception {
        // Without this, a location client or stored setting from an earlier test, such as the
        // pointer mode set below, would carry into the next one.
        SettingActivityTest.setStatic(LocationManager.class, "mInstance", null);
        Field prefs = SharePreferenceUtils.class.getDeclaredField("mSharePreferences_config");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().clear().commit();
    }

    @Before
    public void setUp() throws Exception {
        resetState();
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers the three sensor types the tests feed, so getDefaultSensor finds one of each.
        for (int type : new int[]{Sensor.TYPE_ORIENTATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    private static HomeActivity home() {
        TestSupport.immediateFrames();
        // setup runs the activity through create, start and resume, so its sensor listeners are
        // registered before the first event.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private void sense(int type, float... values) {
        // The event goes to every listener registered for that sensor, and the looper then runs
        // for 50 ms so that updates posted to handlers are applied.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
        TestSupport.runFor(50);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String traditional(int res) {
        // Expected strings are converted with the same opencc4j call that assertTraditional uses.
        return ZhConverterUtil.toTraditional(RuntimeEnvironment.getApplication().getString(res));
    }

    private static void startLocation() {
        // Permission is granted first, then the client is registered, and only then started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager.getInstance().registerLocation();
        LocationManager.getInstance().startLocation();
    }

    @Test
    public void compassFollowsSensorInDialAndPointerModes() {
        HomeActivity home = home();
        CompassView compass = home.findViewById(R.id.home_compass);
        sense(Sensor.TYPE_ORIENTATION, 90, 0, 0);
        assertEquals(CompassView.ScrollType.TYPE_COMPASS, compass.getScrollType());
        // In both modes here the compass value is 360 minus the heading: 90 gives 270 and, after
        // the switch, 200 gives 160. The text keeps the raw heading with its direction name.
        assertEquals(270, compass.getVal(), 0.01);
        assertEquals("東：90°", text(home, R.id.home_tv_degress));

        // The stored switch value is written before the switch event is posted, ahead of the next
        // reading.
        SharePreferenceUtils.getInstance().putConfig(SharePreferenceUtils.CONFIG_TYPE_SWITCH_KEY, 1);
        EventBus.getDefault().post(new SwitchCompassEvent(CompassType.POINTER));
        sense(Sensor.TYPE_ORIENTATION, 200, 0, 0);
        assertEquals(CompassView.ScrollType.TYPE_POINTER, compass.getScrollType());
        assertEquals(160, compass.getVal(), 0.01);
        assertEquals("南：200°", text(home, R.id.home_tv_degress));
    }

    @Test
    public void freezeButtonHoldsHeadingAndSwapsIcon() {
        HomeActivity home = home();
        ImageView state = home.findViewById(R.id.home_iv_compass_state);
        sense(Sensor.TYPE_ORIENTATION, 90, 0, 0);
        state.performClick();
        // While frozen, a 180° reading must leave the 90° text in place; after unfreezing, the
        // text picks up the held reading of 180°.
        sense(Sensor.TYPE_ORIENTATION, 180, 0, 0);
        assertEquals("東：90°", text(home, R.id.home_tv_degress));
        // getCreatedFromResId tells which mipmap the ImageView currently shows.
        assertEquals(R.mipmap.icon_compass_close, shadowOf(state.getDrawable()).getCreatedFromResId());
        state.performClick();
        TestSupport.runFor(50);
        assertEquals("南：180°", text(home, R.id.home_tv_degress));
        assertEquals(R.mipmap.icon_compass_open, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void accelerometerAndMagnetometerGiveFieldText() throws Exception {
        TestSupport.immediateFrames();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Gravity along z and a field of (0, 20, −40): the magnitude is √(0 + 400 + 1600) = √2000
        // ≈ 44.72, shown with two decimals and μT.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
        // 450 ms of looper time lets the repeating field update post its text.
        TestSupport.runFor(450);
        assertEquals("44.72μT", text(home, R.id.home_tv_magnetic));

        Handler handler = ShenResultActivityTest.field(home, "mHandler");
        Runnable magnet = ShenResultActivityTest.field(home, "mUpdateMagnetRunnable");
        controller.pause().stop(); // the field readings stop with the screen and start again with it
        // hasCallbacks shows the field runnable is removed from the handler on stop and posted
        // again on restart.
        assertFalse(handler.hasCallbacks(magnet));
        controller.restart().resume();
        assertTrue(handler.hasCallbacks(magnet));
    }

    @Test
    public void locationFixShowsCoordinatesAndTraditionalPlace() {
        HomeActivity home = home();
        startLocation();
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.12912345);
        fix.setLongitude(113.264);
        // The shadow LocationManager delivers the fix to the client started above.
        shadowOf((android.location.LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.runFor(50);
        // 23.12912345 becomes 23.129123, cut to six decimals rather than rounded; 113.264 has
        // fewer and is unchanged. The geocoded locality and sub-locality are joined and shown in
        // traditional characters.
        assertEquals("23.129123", text(home, R.id.home_tv_latitude));
        assertEquals("113.264", text(home, R.id.home_tv_longitude));
        assertEquals("廣州市天河區", text(home, R.id.home_tv_location));
    }

    @Test
    public void noFixAndNoNetworkShowsNetworkHint() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen takes the offline path once no fix arrives.
        shadowOf(network).setActiveNetworkInfo(null);
        HomeActivity home = home();
        startLocation();
        // More than a second passes with no fix before the location text is read.
        TestSupport.runFor(1100);
        assertEquals(traditional(R.string.start_network_get_location), text(home, R.id.home_tv_location));
    }

    @Test
    public void todaysGodsAreWrittenAndDrawn() throws Exception {
        // Copy-on-write because the watcher may be called from whichever thread sets the text
        // while the test reads the list.
        List<Thread> writers = new CopyOnWriteArrayList<>();
        HomeActivity home;
        synchronized (HuangLiUtils.class) { // the almanac thread waits in initData until the text is watched
            // The class lock is held while the screen is built and the watcher is added, so the
            // almanac worker cannot write before the watcher is in place.
            home = home();
            ((TextView) home.findViewById(R.id.home_tv_altitude)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    writers.add(Thread.currentThread());
                }
            });
        }
        final TextView cai = home.findViewById(R.id.home_tv_altitude);
        TestSupport.waitFor(() -> cai.length() > 0);
        assertEquals(Collections.singletonList(Thread.currentThread()), writers); // written on the main thread
        // Day index (days since 1900-01-01 + 10) mod 60; directions by stem, as bearing / 45
        int stem = (int) ((ChronoUnit.DAYS.between(LocalDate.of(1900, 1, 1), LocalDate.now()) + 10) % 60 % 10);
        String[] names = {"正北", "東北", "正東", "東南", "正南", "西南", "正西", "西北"};
        // Row g of cai_xi_fu_yang pairs with icons[g]; the character at position stem is an index
        // into names and, times 45, a bearing on the dial.
        String[] cai_xi_fu_yang = {"1155002244", "1754317543", "3322045576", "5567101123"};
        int[] icons = {R.mipmap.icon_caishen, R.mipmap.icon_xishen, R.mipmap.icon_fushen, R.mipmap.icon_yangshen};
        assertEquals(names[cai_xi_fu_yang[0].charAt(stem) - '0'] + "方", cai.getText().toString());

        TestSupport.runFor(50);
        CompassView compass = home.findViewById(R.id.home_compass);
        // The dial is drawn into an offscreen bitmap so individual pixels can be searched for each
        // icon.
        Bitmap shot = Bitmap.createBitmap(compass.getWidth(), compass.getHeight(), Bitmap.Config.ARGB_8888);
        compass.draw(new Canvas(shot));
        for (int g = 0; g < 4; g++) {
            Bitmap icon = BitmapFactory.decodeResource(home.getResources(), icons[g]);
            // The icon's centre pixel is the colour looked for on the dial.
            int colour = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
            assertTrue("god " + g, drawnNear(shot, 45 * (cai_xi_fu_yang[g].charAt(stem) - '0'), colour));
        }
        // Five directions are passed but the list still holds four entries, so a second call does
        // not add to the first.
        compass.setShenPosition("正北", "正东", "正南", "正西", "西北"); // set a second time
        assertEquals(4, ((List<?>) ShenResultActivityTest.field(compass, "mShenlist")).size());
    }

    /** Whether the colour lies within 15 degrees of the bearing, in the outer half of the dial. */
    private static boolean drawnNear(Bitmap shot, int bearing, int colour) {
        // Bearings run clockwise from straight up, so x = c + r·sin and y = c − r·cos. For
        // example, bearing 90 with c = 100 and r = 60 probes pixel (160, 100). Radii go from half
        // to full radius in 2-pixel steps.
        float c = shot.getWidth() / 2f;
        for (int a = bearing - 15; a <= bearing + 15; a++) {
            for (float r = c / 2; r < c; r += 2) {
                double rad = Math.toRadians(a);
                if (shot.getPixel((int) (c + r * Math.sin(rad)), (int) (c - r * Math.cos(rad))) == colour) return true;
            }
        }
        return false;
    }

    @Test
    public void guideAndCalibrationDialogOpenAndClose() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        for (int close : new int[]{R.id.top_back_iv, R.id.check_btn}) {
            // Each close control is tried on a fresh guide screen, built from the intent that
            // startActivity recorded on the caller's shadow.
            GuideActivity.startActivity(caller);
            Activity guide = Robolectric.buildActivity(GuideActivity.class,
                    shadowOf(caller).getNextStartedActivity()).setup().get();
            assertEquals(traditional(R.string.guide_title), text(guide, R.id.top_title_tv));
            assertTraditional(guide.getWindow().getDecorView());
            guide.findViewById(close).performClick();
            assertTrue(guide.isFinishing());
        }

        HomeActivity home = home();
        home.findViewById(R.id.home_compass_error).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTraditional(dialog.getWindow().getDecorView());
        // check_btn also dismisses the calibration dialog.
        dialog.findViewById(R.id.check_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCheckStoresNewerVersionOnlyWhenServerAnswers() throws Exception {
        TestSupport.startServer();
        HomeActivity home = home();
        // The local server's update info carries upgrade_version 4, which is stored only because
        // it is higher than the installed code.
        TestSupport.waitFor(() -> SharePreferenceUtils.getInstance().getUpdateInfo() != null);
        assertEquals(4, SharePreferenceUtils.getInstance().getUpdateInfo().upgrade_version);

        // Preferences are cleared first, so the null result shows that the failed check stored
        // nothing. The test waits for the onFail log line before reading them.
        resetState();
        TestSupport.unreachableServerUrl();
        VersionUtil.getVersionObject(home).requestIsNeedUpdate(home);
        TestSupport.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("requestIsNeedUpdate fail")));
        assertNull(SharePreferenceUtils.getInstance().getUpdateInfo());
    }

    @Test
    public void homeTextIsTraditional() throws Exception {
        HomeActivity home = home();
        // Waiting for the almanac text means the tree is checked with every field filled.
        TestSupport.waitFor(() -> ((TextView) home.findViewById(R.id.home_tv_altitude)).length() > 0);
        assertTraditional(home.getWindow().getDecorView());

        startLocation(); // a fix with no place name
        // A new Location has latitude and longitude 0, which the shadow geocoder answers with no
        // address.
        Location sea = new Location(android.location.LocationManager.GPS_PROVIDER);
        shadowOf((android.location.LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(sea);
        TestSupport.runFor(50);
        assertEquals("暫未獲取到位置信息", text(home, R.id.home_tv_location));
    }

    /** Every text shown in the view and below it is in traditional Chinese. */
    static void assertTraditional(View view) {
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            // A text counts as traditional when converting it again changes nothing.
            assertEquals(ZhConverterUtil.toTraditional(shown), shown);
        }
        // The loop condition also does the ViewGroup check, so the recursion stops at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertTraditional(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void almanacDayStemBranchAndDirections() {
        // GregorianCalendar months are 0-based: (1949, 9, 1) is 1 October 1949.
        assertEquals("甲子", HuangLiUtils.getStemsBranchDayAsString(new GregorianCalendar(1949, 9, 1)));
        assertEquals(10, HuangLiUtils.getStemsBranchDay(new GregorianCalendar(1900, 0, 1)));
        // The day index 10 on 1900-01-01 and the day before it, 1899-12-31, show the cycle
        // stepping back across the start of 1900.
        assertEquals("甲戌", HuangLiUtils.getStemsBranchDayAsString(new GregorianCalendar(1900, 0, 1)));
        assertEquals("癸酉", HuangLiUtils.getStemsBranchDayAsString(new GregorianCalendar(1899, 11, 31)));
        HuangLiUtils.initData(RuntimeEnvironment.getApplication());
        ShenWei bing = HuangLiUtils.getShenWei("丙");
        assertEquals(Arrays.asList("西南", "西南", "正东", "正西", "西北"), Arrays.asList(bing.getCaiShen(),
                bing.getXiShen(), bing.getFuShen(), bing.getYangGuiRen(), bing.getYinGuiRen()));
    }

    @Test
    public void headingSectorBoundaries() {
        // The activity is built without setup, so no lifecycle callback runs before the direct
        // calls.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        // Sector edges: 23 is still 北 and 24 starts 東北; 336 is 西北 and 337 returns to 北, so north
        // covers 337 through 23.
        assertEquals("北", home.getCurrentPositonStr(23));
        assertEquals("東北", home.getCurrentPositonStr(24));
        assertEquals("西北", home.getCurrentPositonStr(336));
        assertEquals("北", home.getCurrentPositonStr(337));
    }
}
