/*
 * Checks the splash screen's start-up path. The splash asks for permissions that include fine
 * location, reacts to a grant or to a permanent denial, and starts the home screen about a second
 * later, exactly once. Each test builds the splash, answers its request through answer(), and
 * checks the timing with assertHomeAfterOneSecond. That helper drains the intents started so far,
 * requires nothing for 900 ms, and then requires HomeActivity within a further 200 ms.
 */
package com.zendera.overseascompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import com.zendera.overseascompass.location.LocationManager;
import com.zendera.overseascompass.ui.HomeActivity;
import com.zendera.overseascompass.ui.SplashActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** The splash asks for its permissions, starts location and moves on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void freshState() throws Exception {
        // The reset shared with HomeActivityTest runs before each test, so no state from an
        // earlier test carries over.
        HomeActivityTest.resetState();
    }

    /** Answers the splash's permission request the way the system does. */
    private static ShadowActivity.PermissionsRequest answer(Activity splash, int result) {
        // A splash that made no request leaves this null, and the next line then throws; the
        // request must include fine location.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant or denial is recorded on the application before the callback runs, so any
            // permission check the splash makes inside it sees the new state.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        }
        // Every permission gets the same result, the way the system answers a single dialog
        // choice.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request;
    }

    private static void assertHomeAfterOneSecond(Activity splash) {
        // The empty loop drains the queue of started intents, so the checks below see only what
        // starts from this point on.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the permission and settings screens started so far
        }
        // Together, 900 ms with nothing started and then 200 ms more that bring HomeActivity place
        // the hand-off between 900 and 1100 ms after this point.
        TestSupport.runFor(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestSupport.runFor(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void allowStartsLocationThenHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The app label and the splash's script are checked before the request is answered;
        // assertTraditional is HomeActivityTest's helper.
        assertEquals("海外羅盤", splash.getApplicationInfo().loadLabel(splash.getPackageManager()).toString());
        HomeActivityTest.assertTraditional(splash.getWindow().getDecorView());
        answer(splash, PackageManager.PERMISSION_GRANTED);
        // A simulated GPS location at 22.5, 114.25 is pushed through the system location service.
        // After 10 ms, the app's LocationManager reports the latitude as the string "22.5", which
        // shows that location updates started after the grant.
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.25);
        android.location.LocationManager system = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).simulateLocation(fix);
        TestSupport.runFor(10);
        assertEquals("22.5", LocationManager.getInstance().getLatitude());
        assertHomeAfterOneSecond(splash);
    }

    @Test
    public void permanentDenialOpensAppSettingsThenHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answer(splash, PackageManager.PERMISSION_DENIED);
        // After a denial, the splash starts the settings dialog holder for a result, using the
        // library's default settings request code.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, settings.requestCode);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        // the system creates the started screen: its app-settings dialog shows
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings.intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Home still follows about a second after the denial, while the dialog is up.
        assertHomeAfterOneSecond(splash);
        // back from the settings dialog: the splash goes on to the home screen again
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertHomeAfterOneSecond(splash);
    }

    @Test
    public void homeStartsOnceWhenSplashShowsAgainAndNotAfterBack() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        // Leaving and coming back inside the second, then receiving the settings result and
        // resuming, must still lead to a single home start.
        controller.pause().stop().restart(); // back within the second, as from the settings screen
        splash.onActivityResult(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, Activity.RESULT_OK, null);
        controller.resume();
        assertHomeAfterOneSecond(splash);
        // Another 2000 ms with no start shows that no second home start is still pending.
        TestSupport.runFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back followed by destroy before the second passes must cancel the pending start, so
        // nothing is started 1100 ms later.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        TestSupport.runFor(1100);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
