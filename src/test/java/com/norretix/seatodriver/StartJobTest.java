package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.activity.LoginActivity;
import com.norretix.seatodriver.ui.activity.NewSplashActivity;
import com.norretix.seatodriver.ui.activity.SplashActivity;

import org.junit.Test;

/** Job 1: the splash screen routes by the banners and the stored login. */
public class StartJobTest extends JobSupport {

    @Test
    public void bannerLeadsToAdSplashThenLoginWithoutStoredLogin() throws Exception {
        allowPermissions();
        start(SplashActivity.class);
        Intent ad = waitForStart(NewSplashActivity.class);
        assertEquals("http://localhost:18080/files/banner_5.png", ad.getStringExtra("image"));
        start(NewSplashActivity.class, ad);
        settle(5500);
        waitForStart(LoginActivity.class);
    }

    @Test
    public void storedLoginGoesHomeWhenNoBanner() throws Exception {
        allowPermissions();
        signIn();
        store.removeBanners();
        start(SplashActivity.class);
        settle(2100);
        waitForStart(HomeActivity.class);
    }
}
