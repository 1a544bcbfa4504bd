package com.norretix.seatodriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.google.gson.Gson;
import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.mvp.model.entity.LoginEntity;
import com.norretix.seatodriver.prefs.LoginPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

/** Runs each job test against a fresh stand-in backend, as the app runs on a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {
    protected Store store;
    protected Application app;
    /**
     * Every activity a test started, closed in reverse order after it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startBackend() {
        // A fresh store per test; the singletons below outlive a test in the same process, so they
        // are reset here.
        store = StubServer.start(StubServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        AppManager manager = AppManager.getInstance();
        manager.setUserEntity(null);
        manager.setToken("");
        manager.setDeviceId("");
        manager.setLoginEntity(null);
        OneKeyLoginManager.getInstance().setCarrierToken(null);
    }

    @After
    public void stopBackend() {
        // the screens close as on leaving the app, which stops their timers and polls
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen the app itself destroyed
            }
        }
        // answers still on their way are posted to the main thread: let them land in this test
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // Stopped only after the pending answers have drained.
        StubServer.stop();
    }

    /** Stores a login for the seeded driver, as a past SMS login would have. */
    protected String signIn() {
        // The server issues the token; the same login goes into memory and into preferences, so
        // the app finds it whichever it reads.
        String token = store.login(Store.DEFAULT_MOBILE);
        LoginEntity login = new LoginEntity(token, Store.DEFAULT_MOBILE, "", "");
        AppManager.getInstance().setLoginEntity(login);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(LoginPrefs.INSTANCE.getLoginKey(), new Gson().toJson(login)).commit();
        return token;
    }

    /** Allows every permission the manifest declares, as a user who said yes before. */
    protected void allowPermissions() throws Exception {
        // Granted before any screen starts, so none of them asks.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume; the settle lets the first requests answer.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        settle(100);
        return controller.get();
    }

    /** Runs the main looper while the backend answers, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // At most 500 rounds of 10 ms app time plus 10 ms real sleep, so about 5 s of real time
        // before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets ms of the app's clock pass, with real time for the backend to answer. */
    protected void settle(long ms) {
        // The app clock moves in 50 ms steps with 5 ms real sleeps; 10_100 ms is 202 steps, about
        // 1 s of real time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
        // A final idle runs whatever is now due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, skipping the system's permission dialog. */
    protected Intent nextStarted() {
        Intent next;
        do {
            // Intents with no component are skipped; returns null once nothing is left.
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    protected Intent waitForStart(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        // Each poll consumes started intents; one of another type is dropped, not kept for a later
        // wait.
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent next = nextStarted();
            if (next != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    protected String toast() {
        // String.valueOf turns no toast into the text "null", so comparisons never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void click(View view) {
        view.performClick();
        // A short settle so the click's effects and quick answers are posted.
        settle(50);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
