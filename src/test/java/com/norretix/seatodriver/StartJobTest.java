/*
 * Checks where SplashActivity sends the user: to NewSplashActivity with the banner image and then
 * to login when the server has banners and no login is stored, home when a login is stored and
 * there are no banners, and login when the banner answer carries null data.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.activity.LoginActivity;
import com.norretix.seatodriver.ui.activity.NewSplashActivity;
import com.norretix.seatodriver.ui.activity.SplashActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import stubserver.StubServer;

/** The splash screen routes by the banners and the stored login. */
public class StartJobTest extends JobSupport {

    @Test
    public void bannerLeadsToAdSplashThenLoginWithoutStoredLogin() throws Exception {
        allowPermissions();
        start(SplashActivity.class);
        Intent ad = waitForStart(NewSplashActivity.class);
        // The image extra is the full address of a banner file on the local server's port.
        assertEquals("http://localhost:18080/files/banner_5.png", ad.getStringExtra("image"));
        start(NewSplashActivity.class, ad);
        // The 5.5 s wait must outlast the ad screen's own delay before it opens login.
        settle(5500);
        waitForStart(LoginActivity.class);
    }

    @Test
    public void storedLoginGoesHomeWhenNoBanner() throws Exception {
        allowPermissions();
        signIn();
        store.removeBanners();
        start(SplashActivity.class);
        // 2100 ms must be enough for the splash screen's delay to pass before it routes.
        settle(2100);
        waitForStart(HomeActivity.class);
    }

    @Test
    public void bannerAnswerWithoutDataStillLeavesTheSplash() throws Exception {
        // The usual server is stopped so this one can bind the same port; it answers every path
        // with status succ and null data.
        StubServer.stop();
        HttpServer noData = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubServer.DEFAULT_PORT), 0);
        noData.createContext("/", exchange -> {
            byte[] body = "{\"status\":\"succ\",\"code\":200,\"msg\":\"\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noData.start();
        try {
            allowPermissions();
            start(SplashActivity.class);
            settle(2100);
            waitForStart(LoginActivity.class);
        } finally {
            // stop(0) frees the port at once, in finally so later tests can bind it.
            noData.stop(0);
        }
    }
}
