package com.zendera.overseascompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.constant.Constant;
import com.zendera.overseascompass.downloadlibrary.DownloadManager;
import com.zendera.overseascompass.downloadlibrary.entities.DownloadEntry;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.ui.HomeActivity;
import com.zendera.overseascompass.ui.SettingActivity;
import com.zendera.overseascompass.ui.WebViewActivity;
import com.zendera.overseascompass.widget.CompassView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings as a user runs them against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Request bytes seen by the relay, appended from several pipe threads, hence a synchronized
     * StringBuffer; slowServer empties it on every call.
     */
    static final StringBuffer requests = new StringBuffer();
    /**
     * Client-side sockets accepted by the relay, kept so stopSlowServer can cut them; the
     * copy-on-write list lets the accept thread add while a test iterates.
     */
    static final List<Socket> relayed = new CopyOnWriteArrayList<>();
    /**
     * Set once per process; later slowServer calls reuse the same relay and port.
     */
    static String relayUrl;
    /**
     * The screen built last by open(); tearDown destroys it unless the test already did.
     */
    private ActivityController<SettingActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Nulling these static fields through reflection makes the singletons start over for this
        // test.
        setStatic(EventBus.class, "defaultInstance", null); // no subscribers left from earlier tests
        setStatic(DownloadManager.class, "mInstance", null);
        setStatic(FileProvider.class, "sCache", new HashMap<>()); // its roots are this test's folders
        // Clears the stored update information and sets -1 for both switches, the starting value
        // the switch test reads: the switch row then goes -1, 1, -1 and the caishen row -1, 2, 1.
        SharePreferenceUtils.getInstance().putStringConfig(SharePreferenceUtils.CONFIG_UPDATE_INFO, "");
        SharePreferenceUtils.getInstance().putConfig(SharePreferenceUtils.CONFIG_TYPE_SWITCH_KEY, -1);
        SharePreferenceUtils.getInstance().putConfig(SharePreferenceUtils.CONFIG_TYPE_CAISHEN_KEY, -1);
    }

    @After
    public void tearDown() {
        // A screen the test already destroyed is not destroyed a second time.
        if (controller != null && !controller.get().isDestroyed()) controller.destroy();
    }

    /**
     * Writes a static field whatever its access modifier; passing null clears it.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * The server stand-in behind a relay that passes its answers slowly (a download can be paused) and keeps the
     * requests; the app's server and Wi-Fi APK settings point at the relay.
     */
    static synchronized String slowServer() throws Exception {
        final URL server = new URL(TestSupport.startServer());
        // Only requests made from this call on are recorded, so the Range checks see the current
        // download alone.
        requests.setLength(0);
        // The relay is built only once, and its accept loop keeps the host and port taken from the
        // first call's URL.
        if (relayUrl == null) {
            // Port 0 lets the system pick a free port.
            final ServerSocket relay = new ServerSocket(0);
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket c = relay.accept(), s = new Socket(server.getHost(), server.getPort());
                        relayed.add(c);
                        // Requests pass without delay and are logged. Answers sleep 30 ms after
                        // each chunk of at most 2048 bytes, which caps them near 68,000 bytes a
                        // second.
                        new Thread(() -> pipe(c, s, 0)).start();
                        new Thread(() -> pipe(s, c, 30)).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // Daemon, so the endless accept loop does not keep the JVM running after the tests.
            t.setDaemon(true);
            t.start();
            relayUrl = "http://localhost:" + relay.getLocalPort() + "/";
        }
        Constant.BASE_URL = relayUrl;
        Constant.WIFI_APK_URL = relayUrl + "files/wifi.apk";
        return server + "files/update.apk";
    }

    /** The stand-in goes down mid-download: its process ends and the connections it was serving are cut. */
    static void stopSlowServer() throws Exception {
        TestSupport.stopServer();
        for (Socket c : relayed) c.close();
        relayed.clear();
    }

    /** Waits, the main thread not running, until the download's row is complete: the screen hears every update late. */
    static void completeWhileScreenBusy(long id) throws Exception {
        // Uses a real-time limit of 20 s and reads the row straight from the database between 20
        // ms sleeps. The main looper is not run meanwhile, so callbacks posted to the screen pile
        // up until a later wait.
        long end = System.currentTimeMillis() + 20000;
        while (LitePal.find(DownloadEntry.class, id).status != DownloadEntry.DownloadStatus.complete) {
            assertTrue("download not complete in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The APK installs started so far. */
    static int installs() {
        int n = 0;
        // Drains every activity start recorded on the application. Each one must be a view of an
        // APK through the app's FileProvider authority, and the number drained is returned.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; n++) {
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("application/vnd.android.package-archive", i.getType());
            assertEquals("com.zendera.overseascompass.fileprovider", i.getData().getAuthority());
        }
        return n;
    }

    /**
     * Copies one direction until end of stream or an error, and always closes both sockets so the
     * opposite pipe stops too. Only the delay-0 direction (client to server) is logged, decoded as
     * ISO-8859-1 so each byte becomes one character.
     */
    static void pipe(Socket from, Socket to, int delay) {
        byte[] buf = new byte[2048];
        try (Socket a = from; Socket b = to) {
            InputStream in = a.getInputStream();
            OutputStream out = b.getOutputStream();
            // The delay runs after each write, as the loop's update step.
            for (int n; (n = in.read(buf)) > 0; Thread.sleep(delay)) {
                if (delay == 0) requests.append(new String(buf, 0, n, "ISO-8859-1"));
                out.write(buf, 0, n);
            }
        } catch (Exception ignored) {
        }
    }

    private SettingActivity open() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        return controller.get();
    }

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String tr(int res) {
        // Expected strings go through the same language conversion the app applies, so they match
        // the script on screen.
        return LanguageManager.getInstance().getTargetLanguageText(RuntimeEnvironment.getApplication().getString(res));
    }

    private static int icon(SettingActivity a, int id) {
        // Compares the resource id the image's drawable was created from, not its pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchRowsFlipPersistAndHomeCompassFollows() throws Exception {
        TestSupport.immediateFrames();
        // The home screen stays alive beside settings, so its compass can be checked after each
        // setting change.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SettingActivity a = open();
        CompassView compass = home.findViewById(R.id.home_compass);
        assertEquals(R.mipmap.compass_setting_close_icon, icon(a, R.id.setting_iv_switch));
        assertEquals(CompassView.ScrollType.TYPE_COMPASS, compass.getScrollType());
        // ShenResultActivityTest.field reads the compass's private flag.
        assertEquals(true, ShenResultActivityTest.field(compass, "isShowCaishen"));

        a.findViewById(R.id.setting_rl_switch).performClick();
        a.findViewById(R.id.setting_rl_caishen).performClick();
        // 100 ms gives the changes time to reach the home screen's compass.
        TestSupport.runFor(100);
        assertEquals(1, SharePreferenceUtils.getInstance().getConfig(SharePreferenceUtils.CONFIG_TYPE_SWITCH_KEY));
        assertEquals(R.mipmap.compass_setting_open_icon, icon(a, R.id.setting_iv_switch));
        assertEquals(tr(R.string.setting_pointer_open_tips), text(a, R.id.setting_switch_tip));
        assertEquals(CompassView.ScrollType.TYPE_POINTER, compass.getScrollType());
        // The caishen key goes from -1 to 2 on the first click, with the close icon and the
        // location tip.
        assertEquals(2, SharePreferenceUtils.getInstance().getConfig(SharePreferenceUtils.CONFIG_TYPE_CAISHEN_KEY));
        assertEquals(R.mipmap.compass_setting_close_icon, icon(a, R.id.setting_iv_caishen));
        assertEquals(tr(R.string.compass_caishen_tip_location), text(a, R.id.setting_caishen_tip));
        assertEquals(false, ShenResultActivityTest.field(compass, "isShowCaishen"));

        a.findViewById(R.id.setting_rl_switch).performClick();
        a.findViewById(R.id.setting_rl_caishen).performClick();
        TestSupport.runFor(100);
        assertEquals(-1, SharePreferenceUtils.getInstance().getConfig(SharePreferenceUtils.CONFIG_TYPE_SWITCH_KEY));
        assertEquals(CompassView.ScrollType.TYPE_COMPASS, compass.getScrollType());
        // A second click stores 1, with the open icon and caishen shown again on the compass.
        assertEquals(1, SharePreferenceUtils.getInstance().getConfig(SharePreferenceUtils.CONFIG_TYPE_CAISHEN_KEY));
        assertEquals(R.mipmap.compass_setting_open_icon, icon(a, R.id.setting_iv_caishen));
        assertEquals(true, ShenResultActivityTest.field(compass, "isShowCaishen"));
    }

    @Test
    public void versionTextShowsManifestVersionName() {
        // Only the end is checked, since the text may carry other words before the version name.
        assertTrue(text(open(), R.id.setting_app_version).endsWith("1.0.0"));
    }

    @Test
    public void checkUpdateDownloadsPausesResumesWithRangeAndInstalls() throws Exception {
        slowServer();
        open();
        controller.pause().stop().destroy(); // a closed settings screen no longer follows downloads
        SettingActivity a = open();
        TextView progressText = a.findViewById(R.id.setting_update_progress_text);
        ProgressBar bar = a.findViewById(R.id.setting_update_progress);
        // Waits until the check made on opening shows the update bar.
        TestSupport.waitFor(() -> a.findViewById(R.id.setting_update_bar).getVisibility() == View.VISIBLE);
        HomeActivityTest.assertTraditional(a.getWindow().getDecorView());

        a.findViewById(R.id.setting_rl_update).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> bar.getProgress() > 0);
        // The progress text is the bar's value with a percent sign; for example, 37 shows as
        // "37%".
        assertEquals(bar.getProgress() + "%", progressText.getText().toString());

        progressText.performClick(); // 暂停
        DownloadEntry entry = DownloadManager.getInstance(a).queryDownloadAllEntry().get(0);
        assertEquals(DownloadEntry.DownloadStatus.pause, entry.status);
        // The file length at pause is the resume point. It must not grow over 300 ms, must be
        // above zero, and no request so far may carry a Range header.
        long stoppedAt = new File(entry.filePath).length();
        Thread.sleep(300);
        assertEquals(stoppedAt, new File(entry.filePath).length());
        assertTrue(stoppedAt > 0 && !requests.toString().contains("Range"));

        progressText.performClick(); // 继续
        completeWhileScreenBusy(entry.id);
        TestSupport.waitFor(() -> bar.getProgress() == 100);
        // The resumed request must ask for bytes from exactly the paused length onward; 40960
        // bytes on disk would give "Range: bytes=40960-".
        assertTrue(requests.toString().contains("Range: bytes=" + stoppedAt + "-"));
        // The entry object was read at pause time, so the finished file is compared with the total
        // length it held then.
        assertEquals(new File(entry.filePath).length(), entry.getTotalLength());
        // Exactly one install start is expected for the whole download, pause included.
        assertEquals(1, installs());
    }

    @Test
    public void confirmedUpdateReplacesTheBarsEarlierDownload() throws Exception {
        slowServer();
        SettingActivity a = open();
        TestSupport.waitFor(() -> a.findViewById(R.id.setting_update_bar).getVisibility() == View.VISIBLE);
        // The bar starts a download before the dialog is ever confirmed.
        a.findViewById(R.id.setting_update_progress_text).performClick(); // 更新条上直接下载
        a.findViewById(R.id.setting_rl_update).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.runFor(100);
        // The Wi-Fi download starts after the update's download, so row order tells them apart.
        a.findViewById(R.id.settings_ll_wifi).performClick(); // a Wi-Fi download after the update's
        a.findViewById(R.id.setting_rl_update).performClick();
        // Waits for a dialog other than the first, which is the second confirmation.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.runFor(100);
        List<DownloadEntry> rows = LitePal.findAll(DownloadEntry.class);
        // Rows go to deleteDownloadEntry before the asserts run, so cleanup happens even if an
        // assert fails.
        for (DownloadEntry row : rows) DownloadManager.getInstance(a).deleteDownloadEntry(true, row);
        assertEquals(2, rows.size()); // the update's download goes on, not a second one
        // The first row is the update's and carries isClickUpdate 1; the second is the Wi-Fi
        // download.
        assertEquals(1, rows.get(0).isClickUpdate);
        assertEquals("wifi", rows.get(1).name);
    }

    @Test
    public void checkUpdateWithoutNewerVersionToastsLatest() throws Exception {
        // the app was upgraded to version 4, which the server offers
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 4;
        // The answer offers version 4, equal to the versionCode set above, so no update is
        // offered.
        final String[] answer = {"{\"err\":0,\"data\":{\"vc\":\"4\",\"upgrade_version\":4}}"};
        final int[] asked = new int[1];
        // Every request, whatever its path, is counted and gets the current answer.
        HttpServer server = TestSupport.answerWith(path -> {
            asked[0]++;
            return answer[0];
        });
        try {
            SettingActivity a = open();
            // Waiting for the opening check keeps its answer from being mistaken for the click's.
            TestSupport.waitFor(() -> asked[0] == 1); // the check on opening
            a.findViewById(R.id.setting_rl_update).performClick();
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(tr(R.string.new_latest_version), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, a.findViewById(R.id.setting_update_bar).getVisibility());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // With an error answer, the expected toast is written literally rather than passed
            // through tr.
            answer[0] = "{\"err\":1,\"msg\":\"no\"}";
            a.findViewById(R.id.setting_rl_update).performClick();
            // Two toasts in all, one per click.
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        } finally {
            // This server is stopped even when an assert fails.
            server.stop(0);
        }
    }

    @Test
    public void wifiRowDownloadsResumesAfterServerWasDownInstallsThenOpensInstalledApp() throws Exception {
        slowServer();
        SettingActivity a = open();
        ProgressBar bar = a.findViewById(R.id.setting_wifi_progress);
        assertEquals(tr(R.string.wifi_install_app), text(a, R.id.setting_wifi_tip));
        a.findViewById(R.id.settings_ll_wifi).performClick();
        // The bar appears at once on click, before any bytes arrive.
        assertEquals(View.VISIBLE, a.findViewById(R.id.setting_wifi_bar).getVisibility());
        TestSupport.waitFor(() -> bar.getProgress() > 0);
        assertEquals(bar.getProgress() + "%", text(a, R.id.setting_wifi_progress_text));

        stopSlowServer();
        // The retry label is the sign that the cut download failed.
        TestSupport.waitFor(() -> text(a, R.id.setting_wifi_progress_text).equals("重試"));
        DownloadEntry wifi = LitePal.findAll(DownloadEntry.class).get(0);
        assertEquals("wifi", wifi.name);
        assertEquals(DownloadEntry.DownloadStatus.error, wifi.status);
        long cutAt = new File(wifi.filePath).length();
        byte[] served;
        try (InputStream in = new URL(TestSupport.startServer() + "files/wifi.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(cutAt > 0 && cutAt < served.length);

        // Points the app at the relay again and clears the recorded requests; the relay itself is
        // reused.
        slowServer(); // the stand-in is back
        a.findViewById(R.id.settings_ll_wifi).performClick(); // 重试
        completeWhileScreenBusy(wifi.id);
        TestSupport.waitFor(() -> bar.getProgress() == 100);
        // The retry must ask for bytes from the cut onward, and the finished file must equal the
        // served bytes exactly.
        assertTrue(requests.toString().contains("Range: bytes=" + cutAt + "-"));
        assertArrayEquals(served, Files.readAllBytes(new File(wifi.filePath).toPath()));
        assertEquals(1, installs());

        // Registers the Wi-Fi app as installed, with a launcher activity; after that, a click on
        // the row opens it instead of downloading.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.snda.wifilocating";
        shadowOf(a.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, filter);
        a.findViewById(R.id.settings_ll_wifi).performClick();
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void rateUsAgreementAndClosing() {
        SettingActivity a = open();
        a.findViewById(R.id.setting_rl_good_comment).performClick();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=" + a.getPackageName(), market.getDataString());

        a.findViewById(R.id.setting_rl_agreement).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        // The agreement intent is fed into a WebViewActivity to check its title and that it loads
        // the url extra.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("agreement", ((TextView) page.findViewById(R.id.top_title_tv)).getText().toString());
        assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        a.findViewById(R.id.top_back_iv).performClick();
        assertTrue(a.isFinishing());
        // onKeyDown must consume back and finish a freshly opened screen.
        assertTrue(open().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(controller.get().isFinishing());

        SettingActivity swiped = open();
        View root = swiped.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A right swipe from the left edge: down at x=2, y=300, moves in 20 px steps to 240 px,
        // and up at 260 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        for (int x = 20; x <= 240; x += 20) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, 240, 300, 0));
        // The screen is not finishing on release but is after 400 ms, so closing comes after a
        // delay of less than that.
        assertFalse(swiped.isFinishing());
        TestSupport.runFor(400);
        assertTrue(swiped.isFinishing());
    }
}
