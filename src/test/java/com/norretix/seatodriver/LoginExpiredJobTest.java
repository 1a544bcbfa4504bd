/*
 * Checks how the app handles a stored login the server rejects. Starting home with a token the
 * stub never issued must open the login screen as a re-login, post a LoginExpiredEvent and clear
 * the stored login. If a carrier token is set first, the message screen must log in again and go
 * home without showing the SMS form. storeStaleLogin puts the same bad login into both AppManager
 * and the default shared preferences, as signIn does for a good one.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.google.gson.Gson;
import com.norretix.seatodriver.event.LoginExpiredEvent;
import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.mvp.model.entity.LoginEntity;
import com.norretix.seatodriver.prefs.LoginPrefs;
import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.activity.LoginActivity;
import com.norretix.seatodriver.ui.activity.MessageActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** An answer with code 10000 drops the login and asks for a new one, by SMS or by one key. */
public class LoginExpiredJobTest extends JobSupport {

    /**
     * Counted by EventBus delivery; volatile because the event is delivered on whichever thread
     * posts it, which need not be the test's.
     */
    public volatile int expired;

    @Subscribe
    public void onExpired(LoginExpiredEvent e) { expired++; }

    @Test
    public void unknownTokenLeadsToReLoginThatClearsTheStoredLogin() throws Exception {
        storeStaleLogin();
        // Registered only while the home screen starts and unregistered in finally, so a timed-out
        // wait does not leave this test object on the default bus.
        EventBus.getDefault().register(this);
        Intent reLogin;
        try {
            start(HomeActivity.class);
            reLogin = waitForStart(LoginActivity.class);
            // The extra settle lets the event and any toast from the failed answer be handled
            // before the counts are read.
            settle(100);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(reLogin.getBooleanExtra("isReLogin", false));
        assertTrue((reLogin.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue("the expiry is posted", expired > 0);
        assertEquals("the answer's message is blanked, so home shows no toast", 0, ShadowToast.shownToastCount());

        // The login screen is started with the re-login intent itself, so the isReLogin extra
        // reaches it. That start is what should show the expiry toast and clear the login both in
        // memory and in preferences.
        LoginActivity login = start(LoginActivity.class, reLogin);
        assertEquals("登录已失效,请重新登录", toast());
        assertNull(AppManager.getInstance().getLoginEntity());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(LoginPrefs.INSTANCE.getLoginKey(), null));
        assertEquals("获取验证码", text(login, R.id.mTvCode));
    }

    @Test
    public void oneKeyReLoginStoresANewLoginWithoutTheSmsScreen() throws Exception {
        storeStaleLogin();
        // A carrier token issued for the seeded number lets the one-key path succeed without the
        // SMS screen.
        OneKeyLoginManager.getInstance().setCarrierToken(store.issueOneKeyToken(Store.DEFAULT_MOBILE));
        start(MessageActivity.class);
        Intent[] next = new Intent[1];
        // The first screen started is captured, whatever it is, and then required to be home.
        waitUntil("a new screen", () -> (next[0] = nextStarted()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        LoginEntity login = AppManager.getInstance().getLoginEntity();
        assertEquals(Store.DEFAULT_MOBILE, login.getMobile());
        // The new token must differ from the stale one and must be the one written to preferences.
        assertNotEquals("token-the-server-never-issued", login.getToken());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString(LoginPrefs.INSTANCE.getLoginKey(), "").contains(login.getToken()));
        start(HomeActivity.class, next[0]);
        waitUntil("user loaded", () -> AppManager.getInstance().getUserEntity() != null);
    }

    private void storeStaleLogin() throws Exception {
        allowPermissions();
        LoginEntity stale = new LoginEntity("token-the-server-never-issued", Store.DEFAULT_MOBILE, "", "");
        AppManager.getInstance().setLoginEntity(stale);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(LoginPrefs.INSTANCE.getLoginKey(), new Gson().toJson(stale)).commit();
    }
}
