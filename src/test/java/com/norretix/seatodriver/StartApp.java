/*
 * Runs the app from its launcher activity against StubServer and walks through up to 10 screens,
 * saving a PNG of each under target/screens and printing its visible texts. use drives one screen
 * on the main looper, granting every permission it asks for, and returns the intent of the next
 * activity it starts; start builds that activity from the intent and then pauses and stops the
 * previous one. Native graphics mode lets draw render the screen into the bitmap. The server is
 * stopped in finally, so an exception on any screen still frees its port.
 */
package com.norretix.seatodriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * The start command (README): starts the stand-in backend, then the manifest's launcher activity,
 * answers its permission requests as a user who allows them, follows each activity it starts,
 * saves a PNG of each screen under target/screens and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Null when the package has no launcher activity, and then the loop does not run.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File dir = new File("target/screens");
            dir.mkdirs();
            ActivityController<? extends Activity> previous = null;
            // The walk ends after 10 screens or at a screen that starts no activity within its 12
            // s.
            for (int screen = 1; intent != null && screen <= 10; screen++) {
                // The class named by the intent's component; asSubclass throws ClassCastException
                // if it is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                // The previous screen stays up until the next one is set up, then is paused and
                // stopped so one screen is in front.
                if (previous != null) previous.pause().stop();
                previous = controller;
                intent = use(app, controller.get());
                // Saved after use, so the picture shows the screen after its loading and
                // permission answers.
                save(controller.get(), new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            }
        } finally {
            StubServer.stop();
        }
    }

    /** Lets the screen run for up to 12 s of its clock; returns the next activity it starts. */
    private static Intent use(Application app, Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        // 240 steps of 50 ms of looper time make the 12 s; the 10 ms real sleep gives background
        // threads such as network replies time to post back to the looper.
        for (int step = 0; step < 240; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // getLastRequestedPermission keeps returning the same request, so the reference check
            // answers each request only once.
            if (request != null && request != answered) {
                answered = request;
                // Granting at app level first makes later permission checks agree with the results
                // passed in.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are taken off the queue and skipped, and the loop goes
            // on.
            if (next != null && next.getComponent() != null) return next; // not the permission dialog
        }
        // No activity started within 12 s ends the walk.
        return null;
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file);
        print(root);
    }

    private static void print(View view) {
        // isShown also checks the ancestors, so hidden subtrees are skipped; texts print depth
        // first, in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
