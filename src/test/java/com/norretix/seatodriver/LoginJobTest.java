/*
 * Runs both login paths end to end against the stub store. In one, the test types a mobile and the
 * SMS code the store recorded. In the other, OneKeyLoginManager holds a carrier token the store
 * issued for a number. Each success is checked through the toast, AppManager's login entity and
 * the preferences entry holding the same token. Home is then started with the intent the app
 * fired, and the test waits for the user to load. Form checks and the code button's countdown are
 * shown to send nothing.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.prefs.LoginPrefs;
import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.activity.LoginActivity;
import com.norretix.seatodriver.ui.activity.NewSplashActivity;
import com.norretix.seatodriver.ui.activity.SplashActivity;

import java.util.ArrayList;

import org.junit.Test;

import stubserver.Store;

/** SMS login, and one-key login where the carrier gives the phone's number. */
public class LoginJobTest extends JobSupport {
    private static final String MOBILE = Store.DEFAULT_MOBILE;

    /**
     * Returns the raw JSON the app stored under the login key, or null when nothing is stored.
     */
    private String stored() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(LoginPrefs.INSTANCE.getLoginKey(), null);
    }

    /** The login button, found by its label as a user finds it. */
    private void clickLogin(LoginActivity a) {
        // Text matching also finds other views containing the label, so only Buttons are kept; the
        // first one left is tapped, and an empty list makes get(0) throw.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "登录", View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !(v instanceof Button));
        click(found.get(0));
    }

    @Test
    public void smsCodeLoginGoesHomeAndStoresTheLogin() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        assertEquals("获取验证码", text(a, R.id.mTvCode));
        type(a, R.id.mEtMobile, MOBILE);
        click(a, R.id.mTvCode);
        waitForToast("发送成功");
        // The store keeps the last code sent for each mobile, so the test reads the code from
        // there instead of from an SMS.
        String code = store.lastSmsCode(MOBILE);
        assertNotNull(code);
        // Waits until the button label shows the running countdown before the code is typed.
        waitUntil("countdown", () -> text(a, R.id.mTvCode).startsWith("重新获取 5"));
        type(a, R.id.mEtVerificationCode, code);
        clickLogin(a);
        Intent next = waitForStart(HomeActivity.class);
        assertEquals("登录成功", toast());
        // The login screen finishes itself once it hands over to home.
        assertTrue(a.isFinishing());
        String token = AppManager.getInstance().getLoginEntity().getToken();
        assertEquals(MOBILE, AppManager.getInstance().getLoginEntity().getMobile());
        assertTrue(stored().contains(token));
        // home is served with the new login
        start(HomeActivity.class, next);
        waitUntil("user loaded", () -> AppManager.getInstance().getUserEntity() != null);
    }

    @Test
    public void formIsCheckedBeforeAnythingIsSent() throws Exception {
        LoginActivity a = start(LoginActivity.class);
        click(a, R.id.mTvCode);
        assertEquals("请输入手机号码", toast());
        clickLogin(a);
        assertEquals("请输入手机号码", toast());
        type(a, R.id.mEtMobile, MOBILE);
        clickLogin(a);
        assertEquals("请输入验证码", toast());
        // No code was requested while the mobile field was empty, so the store has none for this
        // number.
        assertNull(store.lastSmsCode(MOBILE));
        // a wrong code is refused by the server and nothing is stored
        click(a, R.id.mTvCode);
        waitForToast("发送成功");
        String code = store.lastSmsCode(MOBILE);
        // taps while the countdown runs, its first second too, send no new code
        click(a, R.id.mTvCode);
        settle(300);
        assertEquals(code, store.lastSmsCode(MOBILE));
        waitUntil("countdown", () -> text(a, R.id.mTvCode).startsWith("重新获取 5"));
        click(a, R.id.mTvCode);
        settle(300);
        assertEquals(code, store.lastSmsCode(MOBILE));
        // Picks a six-digit code that always differs from the real one.
        type(a, R.id.mEtVerificationCode, code.equals("000000") ? "111111" : "000000");
        clickLogin(a);
        waitForToast("验证码错误");
        assertNull(AppManager.getInstance().getLoginEntity());
        assertNull(stored());
    }

    @Test
    public void oneKeyLoginFromTheLauncherGoesHomeAsThatNumber() throws Exception {
        allowPermissions();
        // A number other than the seeded driver's, so the mobile checked later can only have come
        // from the one-key answer.
        String mobile = "13900139000";
        OneKeyLoginManager.getInstance().setCarrierToken(store.issueOneKeyToken(mobile));
        start(SplashActivity.class);
        // SplashActivity hands over to NewSplashActivity, which is started here from the intent
        // the first screen fired.
        start(NewSplashActivity.class, waitForStart(NewSplashActivity.class));
        // Moves the app clock 5500 ms in 50 ms steps, which is 110 idles each followed by a 5 ms
        // real sleep, before home is awaited.
        settle(5500);
        Intent next = waitForStart(HomeActivity.class);
        assertEquals("登录成功", toast());
        assertEquals(mobile, AppManager.getInstance().getLoginEntity().getMobile());
        assertTrue(stored().contains(AppManager.getInstance().getLoginEntity().getToken()));
        start(HomeActivity.class, next);
        waitUntil("user loaded", () -> AppManager.getInstance().getUserEntity() != null);
        // The profile that home loads must belong to the one-key number.
        assertEquals(mobile, AppManager.getInstance().getUserEntity().getMobile());
    }
}
