/*
 * Checks the order cards the home screen shows when the stub backend pushes open orders to an
 * online driver with no trip. shown() reads order ids straight from HomeAdapter, and row() forces
 * a layout pass so a card's views exist. The tests mix settle with real sleeps because card
 * lifetimes are measured in wall time while polling runs on the app clock. Grabbing is checked
 * when it succeeds, when the driver is offline and when the order was already taken.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.adapter.HomeAdapter;
import com.norretix.seatodriver.ui.dialog.OnlineDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** New open orders pop up as cards on the home screen and can be grabbed there. */
public class OrderFeedJobTest extends HomeJobs {

    @Test
    public void pushedOrderShowsAsCardAndGrabbingMakesItTheTrip() throws Exception {
        // Without a stage the driver is online with no trip, so the order feed is active.
        HomeActivity home = homeOnTrip(null);
        RecyclerView list = home.findViewById(R.id.mLvDisplay);
        waitUntil("a card", () -> shown(list).size() == 1);
        assertEquals("20001", shown(list).get(0));
        View card = row(list, 0);
        assertEquals("浙江省-宁波市-北仑区-新碶街道", ((TextView) card.findViewById(R.id.mTvStart)).getText().toString());
        assertEquals("北仑第三集装箱堆场", ((TextView) card.findViewById(R.id.mTvEnd)).getText().toString());
        assertEquals("王建华", ((TextView) card.findViewById(R.id.mTvName)).getText().toString());
        // cards age in wall time: let real time pass with the app's clock until the second one comes
        for (int i = 0; i < 30 && shown(list).size() < 2; i++) {
            // Each pass moves 500 ms of app clock and tops real time up to 500 ms, for at most 30
            // passes or about 15 s.
            long start = System.currentTimeMillis();
            settle(500);
            Thread.sleep(Math.max(0, 500 - (System.currentTimeMillis() - start)));
        }
        // The newest card sits at position 0.
        assertEquals(List.of("20002", "20001"), shown(list));
        click(row(list, 0).findViewById(R.id.mTvGarb));
        waitForToast("抢订单成功,请在我的行程中查看");
        assertEquals("20002", store.driver(Store.DEFAULT_MOBILE).tripId);
        // A layout pass runs before the list is read again after the grab.
        row(list, 0);
        assertEquals(List.of("20001"), shown(list));
        // 5 s of app clock let the home screen reload and switch to the trip panel.
        settle(5000);
        assertEquals("行程中", text(home, R.id.mTvTitle));
        assertEquals(View.VISIBLE, home.findViewById(R.id.mLayoutStatus).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mLayoutGrab).getVisibility());
        assertEquals("提箱提交确认", text(home, R.id.mTvOperation));
        View panel = home.findViewById(R.id.mLayoutStatus);
        assertEquals("浙江省-宁波市-鄞州区", ((TextView) panel.findViewById(R.id.mTvStart)).getText().toString());
        assertEquals("洋山深水港集装箱堆场", ((TextView) panel.findViewById(R.id.mTvEnd)).getText().toString());
    }

    @Test
    public void atMostTwoCardsShowAndEachLeavesAfterTenSeconds() throws Exception {
        HomeActivity home = homeOnTrip(null);
        RecyclerView list = home.findViewById(R.id.mLvDisplay);
        List<List<String>> seen = new ArrayList<>();
        List<Long> at = new ArrayList<>();
        // card ages are wall-clock time: let real time pass with the app's clock
        for (int i = 0; i < 26; i++) {
            // 26 half-second samples, about 13 s, record the ids shown and the wall time of each
            // sample.
            long start = System.currentTimeMillis();
            settle(500);
            Thread.sleep(Math.max(0, 500 - (System.currentTimeMillis() - start)));
            seen.add(shown(list));
            at.add(System.currentTimeMillis());
            assertTrue(seen.get(i).size() <= 2);
        }
        assertTrue(seen.contains(List.of("20002", "20001")));
        // first is the sample where 20001 appears and left is the first later sample without it.
        // The wall-time gap between them is the card's lifetime, allowed 9.5 to 12.5 s for the 500
        // ms sampling.
        int first = firstWith(seen, "20001"), left = firstWithout(seen, "20001", first);
        long shownFor = at.get(left) - at.get(first);
        assertTrue("shown " + shownFor + " ms", shownFor >= 9500 && shownFor <= 12500);
        // 20003 may not appear before 20001 has left.
        assertTrue(firstWith(seen, "20003") >= left);
    }

    private static int firstWith(List<List<String>> seen, String id) {
        // Loops until the id is found; an id that never appears ends with
        // IndexOutOfBoundsException instead of a failed assert.
        for (int i = 0; ; i++) if (seen.get(i).contains(id)) return i;
    }

    private static int firstWithout(List<List<String>> seen, String id, int from) {
        for (int i = from; ; i++) if (!seen.get(i).contains(id)) return i;
    }

    @Test
    public void anOrderPolledAgainWhileOnScreenIsNotShownTwice() throws Exception {
        HomeActivity home = homeOnTrip(null);
        RecyclerView list = home.findViewById(R.id.mLvDisplay);
        waitUntil("a card", () -> shown(list).size() == 1);
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        // Locks the store, as the poll below does, while clearing the record of pushed orders.
        synchronized (store) {
            driver.pushed.clear();
        }
        // After clearing, the next poll pushes 20001 again; the card it already shows must not be
        // added a second time.
        settle(5000);
        waitUntil("the next poll", () -> {
            synchronized (store) {
                return driver.pushed.contains("20001");
            }
        });
        settle(600);
        assertEquals(List.of("20001"), shown(list));
    }

    @Test
    public void grabIsRefusedOfflineAndWhenTakenFirst() throws Exception {
        HomeActivity home = homeOnTrip(null);
        RecyclerView list = home.findViewById(R.id.mLvDisplay);
        waitUntil("a card", () -> shown(list).size() == 1);
        // Only the cached user is set offline, so the refusal and the OnlineDialog come from the
        // screen's own check, and no trip is set.
        AppManager.getInstance().getUserEntity().setOnline(0);
        click(row(list, 0).findViewById(R.id.mTvGarb));
        assertEquals("请先上线", toast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof OnlineDialog);
        assertNull(store.driver(Store.DEFAULT_MOBILE).tripId);

        AppManager.getInstance().getUserEntity().setOnline(1);
        // Status 2 marks the order as taken in the store, as giveTrip does, so the server refuses
        // the grab.
        store.order("20001").put("status", 2);
        click(row(list, 0).findViewById(R.id.mTvGarb));
        waitForToast("手慢了，订单已被抢");
        assertNull(store.driver(Store.DEFAULT_MOBILE).tripId);
        // The refused card stays in the list.
        assertEquals("20001", shown(list).get(0));
    }

    private static List<String> shown(RecyclerView list) {
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItem(i).getId());
        return ids;
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays out the list at 1080×1920 so view holders exist; a position with no
        // holder gives null from findViewHolderForAdapterPosition and throws here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
