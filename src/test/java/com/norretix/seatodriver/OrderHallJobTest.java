/*
 * Drives the order hall and order detail screens against the data in store, and checks what they
 * show and what grabbing an order changes there. user sets the driver's online flag in the store
 * and then loads the user through the app's own API into AppManager, so the app's cached user
 * matches the server; tests call it after signIn and before opening a screen. The static helpers
 * row, count, text and tappable read laid-out rows and visible texts, and SettingsJobTest imports
 * them too. The first test pages the list and grabs from the detail screen; the second grabs from
 * a row's button and checks the online and one-trip rules.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.manager.HttpManager;
import com.norretix.seatodriver.ui.activity.OrderActivity;
import com.norretix.seatodriver.ui.activity.OrderDetailActivity;
import com.norretix.seatodriver.ui.dialog.OnlineDialog;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The order hall lists open orders page by page; the order detail shows one and grabs it. */
public class OrderHallJobTest extends JobSupport {

    /** Loads the user as the home screen does, after the server has the driver online or not. */
    private void user(int online) {
        // The store is written before the fetch so the user that comes back carries the new online
        // value; blockingFirst finishes the call here, before the test goes on.
        store.driver(Store.DEFAULT_MOBILE).online = online;
        AppManager.getInstance().setUserEntity(HttpManager.getInstance().getApiService().getUserInfo().blockingFirst().getData());
    }

    /** The laid-out row at position i of the list. */
    static View row(RecyclerView list, int i) {
        // Idling the main looper first lets pending layout run so position i has a view holder;
        // for a row that is not laid out findViewHolderForAdapterPosition returns null and the
        // next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static int count(RecyclerView list) {
        // Returns -1 while no adapter is set, so a wait on an exact count stays false until data
        // is bound.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The view a user taps to reach the handler behind the text shown. */
    static View tappable(Activity activity, String text) {
        // Walks up from each view showing the text through its parents and returns the first one
        // with a click listener, so text inside a row or button layout still finds its clickable
        // container; the first match wins.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
                if (((View) p).hasOnClickListeners()) return (View) p;
            }
        }
        // Reached when no view shows the text or none above a match listens for clicks.
        throw new AssertionError("nothing to tap for " + text);
    }

    @Test
    public void hallPagesOrdersAndDetailGrabsOne() throws Exception {
        allowPermissions();
        signIn();
        user(1);
        // The store already holds 5 open orders (the second test sees 5 with none published), so 7
        // more make 12: a full first page of 10 and a second page of 2.
        for (int i = 0; i < 7; i++) store.publishOrder();
        OrderActivity hall = start(OrderActivity.class);
        RecyclerView list = hall.findViewById(R.id.mLvDisplay);
        waitUntil("page 1", () -> count(list) == 10);
        // A full page of 10 leaves the footer on its still-loading text, meaning another page may
        // follow.
        assertEquals("正在获取中...", text(hall, R.id.mTvMore));
        NestedScrollView scroll = hall.findViewById(R.id.mLayoutScroll);
        // Scrolling to content height minus viewport height reaches the bottom and loads the next
        // page; its 2 orders are a short page, so the footer switches to its no-more text.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitUntil("page 2", () -> count(list) == 12 && "没有更多了...".equals(text(hall, R.id.mTvMore)));

        Map<String, Object> order = store.order("20001");
        View first = row(list, 0);
        assertEquals(order.get("container_yard_name"), text(first, R.id.mTvEnd));
        assertEquals(order.get("driver_total_price"), text(first, R.id.mTvTotalMoney));
        click(first);
        // The row click starts the detail with the order id as the "id" extra; that same intent
        // then starts the detail screen.
        Intent intent = waitForStart(OrderDetailActivity.class);
        assertEquals("20001", intent.getStringExtra("id"));
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent);
        waitUntil("detail", () -> order.get("ship_name").equals(text(detail, R.id.mTvOceanVessel)));
        assertEquals(order.get("voyage_number"), text(detail, R.id.mTvVoyageNumber));
        assertEquals(order.get("start_address"), text(detail, R.id.mTvAddress));

        // A grab from the detail finishes it with RESULT_OK, records 20001 as the driver's trip
        // and moves the order from status 1 (open, as the second test shows) to 2.
        click(tappable(detail, "抢单"));
        waitForToast("抢订单成功,请在我的行程中查看");
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("20001", store.driver(Store.DEFAULT_MOBILE).tripId);
        assertEquals(2, order.get("status"));
        // Passing RESULT_OK back to the hall must reload from page 1: 20001 is gone, so row 0 now
        // shows 20002 and the footer is back on its loading text.
        shadowOf(hall).receiveResult(intent, Activity.RESULT_OK, null);
        Object next = store.order("20002").get("container_yard_name");
        waitUntil("hall reloaded from page 1", () -> "正在获取中...".equals(text(hall, R.id.mTvMore))
                && next.equals(text(row(list, 0), R.id.mTvEnd)));
    }

    @Test
    public void hallGrabNeedsOnlineAndOneTripAtATime() throws Exception {
        allowPermissions();
        signIn();
        // Offline driver with only the store's 5 orders: one short page, so the footer shows
        // no-more at once.
        user(0);
        OrderActivity hall = start(OrderActivity.class);
        RecyclerView list = hall.findViewById(R.id.mLvDisplay);
        waitUntil("hall", () -> count(list) == 5);
        assertEquals("没有更多了...", text(hall, R.id.mTvMore));
        // Offline, the row's grab button toasts a prompt and opens OnlineDialog without grabbing,
        // so order 20001 stays at status 1.
        click(row(list, 0).findViewById(R.id.mTvGarb));
        assertEquals("请先上线", toast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OnlineDialog && dialog.isShowing());
        dialog.dismiss();
        assertEquals(1, store.order("20001").get("status"));

        // Once online the same button grabs 20001 and the hall reloads with 4 rows; grabbing 20002
        // next is refused while a trip is in progress, leaving its status at 1 and the list at 4.
        user(1);
        click(row(list, 0).findViewById(R.id.mTvGarb));
        waitForToast("抢订单成功,请在我的行程中查看");
        waitUntil("reloaded", () -> count(list) == 4);
        assertEquals("20001", store.driver(Store.DEFAULT_MOBILE).tripId);
        click(row(list, 0).findViewById(R.id.mTvGarb));
        waitForToast("您有进行中的行程，完成后再接单");
        assertEquals(1, store.order("20002").get("status"));
        assertEquals(4, count(list));
    }
}
