/*
 * Robolectric tests for code reached from outside the app's own screens. These are manifest
 * receivers fired by broadcast, the service started with the application, location fixes posted on
 * EventBus, Google Play purchase consumption through GooglePayManager, and the JavaScript bridge.
 * Outcomes are read from ShadowLog lines, an EventBus subscriber, a local server from TestSupport
 * and shadow state. broadcast also checks the manifest declaration before sending.
 */
package com.zendera.overseascompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.zendera.overseascompass.JavascriptInterface.JavaScriptManager;
import com.zendera.overseascompass.event.LocationEvent;
import com.zendera.overseascompass.googlepay.GooglePayManager;
import com.zendera.overseascompass.receiver.AppInstallReceiver;
import com.zendera.overseascompass.receiver.TransferMessageReceiver;
import com.zendera.overseascompass.service.PersistentService;
import com.zendera.overseascompass.utils.LocationUtil;
import com.zendera.util.IabHelper;
import com.zendera.util.Purchase;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Receivers, the persistent service and the public helpers that the app does not call. */
@RunWith(RobolectricTestRunner.class)
public class AroundAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Receivers are found by their manifest actions and the broadcast runs the declared class. */
    private void broadcast(String action, Class<?> receiver, String key, String value) {
        // setPackage limits resolution to this app, so the count check proves exactly one of its
        // own receivers declares the action.
        Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra(key, value);
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The action is the failure message, so a missing or duplicated manifest entry names
        // itself.
        assertEquals(action, 1, found.size());
        assertEquals(receiver.getName(), found.get(0).activityInfo.name);
        app.sendBroadcast(intent);
        // Receivers run on the main looper; idling it delivers the broadcast before any assertion
        // reads the logs.
        ShadowLooper.idleMainLooper();
    }

    private static boolean logged(String tag, String msg) {
        // A log line counts only if its whole message equals msg, not if it merely contains it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) return true;
        }
        return false;
    }

    @Test
    public void installReferrerReachesServer() throws Exception {
        String url = TestSupport.startServer();
        // nanoTime makes the referrer unique, so a match on the server cannot come from an earlier
        // run.
        String referrer = "utm_source=test" + System.nanoTime();
        broadcast("com.android.vending.INSTALL_REFERRER", AppInstallReceiver.class, "referrer", referrer);
        // The upload is asynchronous; the receiver's success line under tag "iii" marks the point
        // where the server can be read.
        TestSupport.waitFor(() -> logged("iii", "submit referrer success"));
        try (Scanner s = new Scanner(new URL(url + "v1/referrers").openStream(), "UTF-8")) {
            // The \A delimiter makes the whole response body a single token.
            assertTrue(s.useDelimiter("\\A").next().contains(referrer));
        }
    }

    @Test
    public void pushReceiverLogsBothActions() {
        broadcast("com.lantern.push.action.TRANSFER", TransferMessageReceiver.class, "push_msg", "hello");
        broadcast("custome_action_name", TransferMessageReceiver.class, "push_msg", "world");
        // The two actions log in different forms, "push=1hello" for the transfer action and
        // "push=world" for the custom one, so both paths through the receiver are covered.
        assertTrue(logged("ZendeRa", "push=1hello"));
        assertTrue(logged("ZendeRa", "push=world"));
    }

    @Test
    public void persistentServiceStartsWithApp() {
        // Nothing in the test starts the service; the shadow recorded this intent during
        // application startup.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PersistentService.class.getName(), started.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        // The lifecycle is driven by hand; the expected lines below keep the exact spacing the
        // service logs, " onCreate" and " onStartCommand" with a leading space.
        Robolectric.buildService(PersistentService.class, started).create().startCommand(0, 1).destroy();
        for (String s : new String[]{" onCreate", " onStartCommand", "onStart", "onDestroy"}) {
            assertTrue(s, logged("ZendeRa", "PersistentService " + s));
        }
    }

    public static class Events {
        final List<LocationEvent> got = new ArrayList<>();

        @Subscribe
        public void on(LocationEvent e) {
            got.add(e);
        }
    }

    @Test
    public void androidFixPostsLocationEvent() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Events events = new Events();
        // Unregistered in finally so the default bus does not keep this subscriber for later
        // tests, even when a step throws.
        EventBus.getDefault().register(events);
        try {
            LocationUtil.getLoaction();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(51.5);
            fix.setLongitude(-0.12);
            // The shadow hands the fix to the listeners that getLoaction registered for the
            // enabled GPS provider.
            shadowOf(lm).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(1, events.got.size());
        assertEquals(2, events.got.get(0).location_type);
        assertTrue(events.got.get(0).isLocationSucess);
        // The fix is also cached, so the static getters return its coordinates.
        assertEquals(51.5, LocationUtil.getLatitude(), 1e-9);
        assertEquals(-0.12, LocationUtil.getLongitude(), 1e-9);
    }

    @Test
    public void noProviderUsesLastKnownFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location last = new Location(LocationManager.NETWORK_PROVIDER);
        last.setLatitude(22.3);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        // With every provider disabled no update can arrive, so the only source of 22.3 is the
        // last known network fix.
        for (String p : lm.getAllProviders()) {
            shadowOf(lm).setProviderEnabled(p, false);
        }
        // Clearing the cached fix stops a location left by an earlier test from answering.
        LocationUtil.mLocation = null;
        LocationUtil.getLoaction();
        assertEquals(22.3, LocationUtil.getLatitude(), 1e-9);
    }

    @Test
    public void ownedPurchaseIsConsumed() throws Exception {
        IabHelper helper = new IabHelper(app, "key");
        helper.startSetup(null);
        ShadowLooper.idleMainLooper();
        // 已拥有的购买只由测试放入
        List<Purchase> owned = ShenResultActivityTest.field(helper, "mOwned");
        owned.add(new Purchase("gong_1", "o1", 1L, "d1"));

        // Finding the owned gong_1 triggers its consumption, which empties the list and logs the
        // consume result.
        GooglePayManager.queryBuyGood(helper, "gong_1");
        ShadowLooper.idleMainLooper();
        assertTrue(owned.isEmpty());
        assertTrue(logged("ZendeRa", "当前消耗的商品=IabResult: Successful consume of sku gong_1 (response: 0)"));

        GooglePayManager.getGoods(helper, "gong_1");
        ShadowLooper.idleMainLooper();
        // getGoods must not log a price line in this setup; only its absence is checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZendeRa")) {
            assertFalse(item.msg, item.msg.startsWith("当前商品价格"));
        }
        GooglePayManager.queryBuyGood(helper, "gong_1"); // helper is free again, nothing owned
        ShadowLooper.idleMainLooper();
        assertTrue(logged("ZendeRa", "查询当前购买的东西是空的="));
    }

    @Test
    public void javaScriptBridgeForwards() {
        final List<String> got = new ArrayList<>();
        JavaScriptManager js = new JavaScriptManager();
        js.setOnWebJsCallBack(new JavaScriptManager.OnWebJsCallBack() {
            @Override
            public void onResult(String title, String desc, String light) {
                got.add(title + desc + light);
            }

            @Override
            public void onResult(String title, String desc, String light, String url) {
                got.add(title + desc + light + url);
            }
        });
        // Each overload forwards to the callback overload with the same arguments, so the pieces
        // concatenate in order: "t", "d", "l" becomes "tdl".
        js.onResult("t", "d", "l");
        js.onResult("t", "d", "l", "u");
        assertEquals("[tdl, tdlu]", got.toString());
        assertTrue(js.h5GetHasInApp());
        WebView web = new WebView(app);
        // The bridge loads a javascript: URL into the WebView, and the shadow records it as the
        // last loaded URL.
        js.getShareEntity(web);
        assertEquals("javascript:getShareEnity()", shadowOf(web).getLastLoadedUrl());
    }
}
