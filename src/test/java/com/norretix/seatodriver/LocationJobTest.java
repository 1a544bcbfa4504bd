/*
 * Drives the home screen with simulated GPS fixes and checks both what the stub backend records
 * and what the map draws. HomeJobs prepares a signed-in, online driver and can give that driver
 * order 20001 at a chosen stage. It then starts HomeActivity and waits for the matching title plus
 * half a second of real time. fix() injects a location through the shadowed LocationManager and
 * moves the app clock past one reporting interval. The tests read uploaded points from
 * store.locations and map state from the AMap behind the map view.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.norretix.seatodriver.ui.activity.HomeActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.Store;

/** Location fixes reach the map and, during a trip, the server's track. */
public class LocationJobTest extends HomeJobs {

    @Test
    public void fixMovesMarkerAndDuringTripIsStoredAndDrawn() throws Exception {
        // giveTrip writes stage "27" into the order's logistics_category_id, and the uploaded
        // point is expected to carry it back as its stage.
        HomeActivity home = homeOnTrip("27");
        fix(29.88, 121.55);
        // The upload is a background request, so the count is polled while the looper runs instead
        // of being read right after fix().
        waitUntil("uploaded fix", () -> store.locations("20001").size() == 1);
        Map<String, Object> point = store.locations("20001").get(0);
        assertEquals(29.88, (double) point.get("latitude"), 1e-9);
        assertEquals(121.55, (double) point.get("longitude"), 1e-9);
        assertEquals("27", point.get("stage"));
        // The point is keyed by the driver's server id, not by the mobile number.
        assertEquals(store.driver(Store.DEFAULT_MOBILE).id, point.get("driver_id"));
        // One marker follows the latest fix and the camera centres on it; the trip track is a
        // single polyline whose first point is this fix.
        AMap map = map(home);
        assertEquals(1, map.getMarkers().size());
        assertEquals(29.88, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(29.88, map.getCameraTarget().latitude, 1e-9);
        assertEquals(1, map.getPolylines().size());
        assertEquals(121.55, map.getPolylines().get(0).getPoints().get(0).longitude, 1e-9);
        // the one-shot fix at start is logged with the position
        Map<String, Object> login = store.logEvents().get(0);
        // Logged fields use other key names than track points, and the latitude arrives as a
        // string, so it is compared as text.
        assertEquals("login", login.get("stage"));
        assertEquals(Store.DEFAULT_MOBILE, login.get("Who"));
        assertEquals("29.88", login.get("Latitude"));
    }

    @Test
    public void onlyMovesOverTwentyMetresAreUploadedButAllAreDrawn() throws Exception {
        HomeActivity home = homeOnTrip("27");
        fix(29.88, 121.55);
        waitUntil("first fix", () -> store.locations("20001").size() == 1);
        // One degree of latitude is about 111 km, so this 0.00009° step is about 10 m, under the
        // 20 m threshold; the next fix is 0.0006° (about 67 m) from the first uploaded point.
        fix(29.88009, 121.55);          // ~10 m
        fix(29.8806, 121.55);           // ~57 m further
        // No wait is needed here, because each fix() already ran 10.1 s of app clock with about a
        // second of real sleeps in between.
        assertEquals(2, store.locations("20001").size());
        assertEquals(29.8806, (double) store.locations("20001").get(1).get("latitude"), 1e-9);
        List<LatLng> line = map(home).getPolylines().get(0).getPoints();
        // Exact == works because the drawn point holds the same double that was passed in; the 10
        // m fix must be drawn even though it was not uploaded.
        assertTrue(line.stream().anyMatch(p -> p.latitude == 29.88009));
        assertEquals(29.8806, line.get(line.size() - 1).latitude, 1e-9);
    }

    private static AMap map(HomeActivity home) {
        return ((MapView) home.findViewById(R.id.mLayoutMap)).getMap();
    }
}

/** The home screen of the seeded driver, online, with a trip on order 20001 when a stage is given. */
abstract class HomeJobs extends JobSupport {

    /**
     * Gives every MediaPlayer source a 500 ms duration so the shadow player can prepare and play
     * the app's tip sound.
     */
    @Before
    public void tipSoundPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * The driver record and trip are set in the store before signIn and before the screen starts,
     * so the home screen's first requests already see them. A null stage means no trip, so the
     * online title is awaited instead of the trip title.
     */
    protected HomeActivity homeOnTrip(String stage) throws Exception {
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        driver.online = 1;
        if (stage != null) giveTrip("20001", stage);
        signIn();
        allowPermissions();
        HomeActivity home = start(HomeActivity.class);
        String title = stage == null ? "在线中" : "行程中";
        waitUntil(title, () -> title.equals(text(home, R.id.mTvTitle)));
        // half a second of real time for the trip's track history to come back
        long until = System.currentTimeMillis() + 500;
        // waitUntil keeps running the looper while it polls, so this real-time wait still delivers
        // the answers that arrive; until is fixed beforehand so the lambda can capture it.
        waitUntil("track history", () -> System.currentTimeMillis() > until);
        return home;
    }

    /** The seeded driver has taken the order and is at the given stage of its trip. */
    protected void giveTrip(String orderId, String stage) {
        // Marks the order as taken by this driver: status 2, the driver's mobile, and the stage in
        // logistics_category_id. The order id also goes to the head of the driver's order list.
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        Map<String, Object> order = store.order(orderId);
        order.put("status", 2);
        order.put("driver_mobile", driver.mobile);
        order.put("logistics_category_id", stage);
        driver.tripId = orderId;
        driver.orders.add(0, orderId);
    }

    /**
     * Time of the last simulated fix. It starts at the real time when the test instance is made
     * and grows by 10 s with each fix, so successive fixes carry increasing timestamps.
     */
    private long clock = System.currentTimeMillis();

    /** A GPS fix, then one interval of the app's clock so the tracking client reports it. */
    protected void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5f);
        location.setTime(clock += 10_000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // 10 100 ms is one 10 s interval plus a margin; settle moves the clock in 50 ms steps, so
        // this is 202 idle steps, each followed by a 5 ms real sleep.
        settle(10_100);
    }
}
