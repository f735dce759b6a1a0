/*
 * Drives the app through a start-up under Robolectric with native graphics. It builds the launcher
 * intent's activity, grants any permissions that activity asked for and reports them back, then
 * builds the next activity if the first one started one. After each stage it hands the app a set
 * time through TestSupport.runFor, so the timed move to the next screen can happen. It then
 * renders the front activity's decor view into target/screen.png and prints every non-empty text
 * in the visible view tree.
 */
package com.zendera.overseascompass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Opens the app as a user does (README): the launcher activity, the permission request answered
 * with "allow", on to the screen it leads to; leaves target/screen.png and prints the visible texts.
 * Run with: mvn -q test -Dtest=LaunchApp (not part of the test suite's name pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestSupport.startServer();
        TestSupport.immediateFrames();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest's launcher entry for this package, so no
        // activity class is named here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent, false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A null request means the first screen asked for nothing, and the run goes straight to
        // waiting.
        if (request != null) {
            System.out.println("permission request: " + String.join(", ", request.requestedPermissions) + " -> allow");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // Every requested permission is answered as granted, matching the grant just recorded
            // on the application shadow; the result array must be exactly as long as the
            // permission array.
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // 1100 ms covers the hand-off that LaunchTest expects after 900 ms and before 1100 ms.
        TestSupport.runFor(1100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // The next screen is built with settle set, so its background threads get half a
            // second before it shows.
            activity = start(next, true);
            TestSupport.runFor(1500);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With the configured w360dp-h720dp at
        // xxhdpi (3x), a full-screen window gives 1080 by 2160 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        printTexts(root);
    }

    /** Creates the activity; a next screen gets a moment for its start-up threads before it shows. */
    private static Activity start(Intent intent, boolean settle) throws Exception {
        // The class is loaded by name from the intent's component, so the intent must be explicit;
        // asSubclass throws if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // The sleep is real time and falls between create and start, so threads begun in onCreate
        // can make progress before the screen becomes visible.
        if (settle) Thread.sleep(500);
        controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        // Children are visited in index order, depth first, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
