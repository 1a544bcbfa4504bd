/*
 * Tests the home screen's online state against the stub driver record. It covers choosing dates in
 * OnlineDialog's calendar, refusing past dates and empty choices, going offline, the drawer's
 * go-home and dispatch switches, a switch flipping back when its request is refused, and logout.
 * home() signs in, sets the driver's online flag in the store, builds HomeActivity with its own
 * controller and waits for the user to load. Dates are sent as epoch seconds and are turned back
 * into local dates for comparison.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.prefs.LoginPrefs;
import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.activity.LoginActivity;
import com.norretix.seatodriver.ui.dialog.OnlineDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.Store;

/** Going online on chosen dates, going offline, the drawer switches and logout. */
public class OnlineJobTest extends JobSupport {
    /**
     * The store's record of the seeded driver; tests set it before the screen loads and read it
     * after requests.
     */
    private Store.Driver driver;
    /**
     * Kept so logout can run the lifecycle down to destroy; it is built directly and so is not in
     * JobSupport's started list.
     */
    private ActivityController<HomeActivity> controller;

    /** The tip sound of a pushed order plays, as on a device. */
    @Before
    public void audioPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * online is the flag the server reports. With 0 the home screen is expected to put up
     * OnlineDialog, which the tests find as the latest shown dialog.
     */
    private HomeActivity home(int online) throws Exception {
        allowPermissions();
        signIn();
        driver = store.driver(Store.DEFAULT_MOBILE);
        driver.online = online;
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = controller.get();
        waitUntil("user loaded", () -> AppManager.getInstance().getUserEntity() != null);
        // An extra 300 ms after the user loads lets the follow-up work on screen, such as the
        // dialog, finish.
        settle(300);
        return a;
    }

    /** Taps the day cell of the shown month in the calendar. */
    private void tapDay(CalendarView calendar, int day) {
        // Row 0 is skipped and the remaining rows are scanned in grid order; the first cell whose
        // text equals the day number is tapped, and no match throws.
        for (int r = 1; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (String.valueOf(day).equals(((TextView) row.getChildAt(c)).getText().toString())) {
                    click(row.getChildAt(c));
                    return;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void chosenDatesTakeTheDriverOnline() throws Exception {
        HomeActivity a = home(0);
        // Uses HomeJobTest.shown to get the dialog the home screen put up.
        OnlineDialog dialog = HomeJobTest.shown(OnlineDialog.class);
        CalendarView calendar = dialog.findViewById(R.id.mVCalendar);
        LocalDate today = LocalDate.now();
        // From the 28th on, only today is chosen, so the second tap never needs a day of the next
        // month. For example, on the 15th the 15th and 16th are tapped, but on the 30th only the
        // 30th.
        LocalDate later = today.getDayOfMonth() < 28 ? today.plusDays(1) : today;
        tapDay(calendar, today.getDayOfMonth());
        if (!later.equals(today)) tapDay(calendar, later.getDayOfMonth());
        click(dialog.findViewById(R.id.mBtnCalendarOnline));
        waitForToast("上线成功");
        assertFalse(dialog.isShowing());
        assertEquals(1, driver.online);
        List<LocalDate> days = new ArrayList<>();
        for (String s : driver.takeDates) {
            // Each stored date is in epoch seconds; converting it in the system zone gives the
            // calendar day that was tapped.
            days.add(Instant.ofEpochSecond(Long.parseLong(s)).atZone(ZoneId.systemDefault()).toLocalDate());
        }
        assertEquals(today.equals(later) ? List.of(today) : List.of(today, later), days);
        // The app's cached user must hold the same list the server stored.
        assertEquals(driver.takeDates, AppManager.getInstance().getUserEntity().getTakeDates());
        assertEquals("在线中", text(a, R.id.mTvTitle));
    }

    @Test
    public void datesMustBeChosenFromTodayOnAndStoredOnesArePreselected() throws Exception {
        HomeActivity a = home(0);
        OnlineDialog dialog = HomeJobTest.shown(OnlineDialog.class);
        click(dialog.findViewById(R.id.mBtnCalendarOnline));
        settle(300);
        assertEquals("请选择上线日期", toast());
        assertTrue(dialog.isShowing());
        assertEquals(0, driver.online);
        LocalDate before = LocalDate.now().minusMonths(1);
        click(dialog.findViewById(R.id.mLayoutCalendarBack));
        // The back control shows the previous month, and its title is compared with the year and
        // month of one month ago.
        assertEquals(before.getYear() + "年 " + before.getMonthValue() + "月", ((TextView) dialog.findViewById(R.id.mTvCalendarTitle)).getText().toString());
        // Day 1 of last month always lies before today, so the tap must be refused and nothing
        // selected.
        tapDay(dialog.findViewById(R.id.mVCalendar), 1);
        assertEquals("不能选择今天之前的日期", toast());
        assertTrue(((CalendarView) dialog.findViewById(R.id.mVCalendar)).getMultiSelectCalendars().isEmpty());
        dialog.dismiss();

        // dates kept from an earlier day are offered again from today on
        long now = System.currentTimeMillis() / 1000;
        // Stores one date two days old (now − 2 × 86400 s) and one at now; only the current one is
        // expected to be preselected and sent.
        AppManager.getInstance().getUserEntity().setTakeDates(new ArrayList<>(List.of(String.valueOf(now - 86400 * 2), String.valueOf(now))));
        OnlineDialog again = new OnlineDialog(a, null);
        again.show();
        click(again.findViewById(R.id.mBtnCalendarOnline));
        waitForToast("上线成功");
        assertEquals(1, driver.takeDates.size());
        // The one date sent lies within 600 s of now, so the old date was dropped and today kept.
        assertTrue(Math.abs(Long.parseLong(driver.takeDates.get(0)) - now) < 600);
    }

    @Test
    public void offlineThenOfflineAgainIsRefused() throws Exception {
        HomeActivity a = home(1);
        click(a, R.id.mBtnOffline);
        waitForToast("下线成功");
        assertEquals(0, driver.online);
        assertEquals("待上线", text(a, R.id.mTvTitle));
        // The store is set back to online while the screen shows offline; the second tap must be
        // refused and leave the store's flag unchanged.
        driver.online = 1;
        click(a, R.id.mBtnOffline);
        settle(300);
        assertEquals("请先上线", toast());
        assertEquals(1, driver.online);
    }

    @Test
    public void drawerSwitchesSetGoHomeAndDispatch() throws Exception {
        HomeActivity a = home(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.mLayoutDispatch).getVisibility());
        click(a, R.id.mVGoHome);
        // The store's flags are polled because each switch sends its request in the background.
        waitUntil("home open", () -> driver.homeOpen == 1);
        click(a, R.id.mVDispatch);
        waitUntil("dispatch closed", () -> driver.takeOpen == 0);
        assertEquals(1, driver.homeOpen);
    }

    @Test
    public void refusedSwitchFlipsBack() throws Exception {
        HomeActivity a = home(1);
        // Changing the token in memory makes the next request carry one the server rejects.
        AppManager.getInstance().getLoginEntity().setToken("revoked");
        ShSwitchView goHome = a.findViewById(R.id.mVGoHome);
        click(goHome);
        waitUntil("switch back", () -> !goHome.isOn());
        // The extra settle confirms the switch stays off and does not flip back on.
        settle(300);
        assertFalse(goHome.isOn());
        assertEquals(0, driver.homeOpen);
    }

    @Test
    public void logoutClearsTheLoginAndOpensLogin() throws Exception {
        HomeActivity a = home(1);
        click(a, R.id.mBtnExit);
        // Started intents are read in order, and any that are not the login screen are skipped.
        Intent next = nextStarted();
        while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) next = nextStarted();
        assertTrue(next != null);
        assertTrue(a.isFinishing());
        // The screen is destroyed explicitly and the looper settled before the cleared login is
        // checked in memory and in preferences.
        controller.pause().stop().destroy();
        settle(300);
        assertNull(AppManager.getInstance().getLoginEntity());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(LoginPrefs.INSTANCE.getLoginKey(), null));
    }
}
