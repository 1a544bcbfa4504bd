/*
 * Job tests for the trip list, trip detail, photo viewer and cancel screens, checked against the
 * stub server's Store. take puts the driver online and takes an order through the app's own
 * DriverApi, and stage moves an order through status codes by the same API. The tests then open
 * screens by intent with the order id and compare the views with the store's order maps. The
 * cancel tests answer the album and camera result intents with a small JPEG generated in the test.
 * They also collect CancelOrderEvent ids from the default EventBus.
 */
package com.norretix.seatodriver;

import static com.norretix.seatodriver.OrderHallJobTest.count;
import static com.norretix.seatodriver.OrderHallJobTest.row;
import static com.norretix.seatodriver.OrderHallJobTest.tappable;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.norretix.seatodriver.api.DriverApi;
import com.norretix.seatodriver.manager.HttpManager;
import com.norretix.seatodriver.event.CancelOrderEvent;
import com.norretix.seatodriver.ui.activity.CancelOrderActivity;
import com.norretix.seatodriver.ui.activity.ItineraryActivity;
import com.norretix.seatodriver.ui.activity.ItineraryDetailActivity;
import com.norretix.seatodriver.ui.activity.PhotoActivity;
import com.norretix.seatodriver.ui.dialog.PhotoDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Store;

/** My trips and their detail, the photo viewer, cancelling a trip. */
public class ItineraryJobTest extends JobSupport {

    /** Takes an open order through the server, as a grab in the hall would. */
    private void take(String id) {
        store.driver(Store.DEFAULT_MOBILE).online = 1;
        // blockingFirst waits for the reply, and a status other than succ fails the test at this
        // point.
        assertEquals("succ", api().createOrder(id).blockingFirst().getStatus());
    }

    private static DriverApi api() {
        return HttpManager.getInstance().getApiService();
    }

    private static String text(View view, int id) {
        return OrderHallJobTest.text(view, id);
    }

    private <T extends Activity> T open(Class<T> type, String id) {
        return start(type, new Intent(app, type).putExtra("id", id));
    }

    /**
     * EventBus calls subscriber methods that are public, so the class and method are public. Ids
     * are kept in the order they arrive.
     */
    public static class Events {
        final List<String> cancelled = new ArrayList<>();

        @Subscribe
        public void on(CancelOrderEvent event) {
            cancelled.add(event.getOrderId());
        }
    }

    @Test
    public void tripsListAndDetailShowOwnOrdersAndPhotoIsSaved() throws Exception {
        allowPermissions();
        signIn();
        take("20001");
        // The customer cancels the first trip before the second is taken, giving one cancelled
        // trip and one active one. The list shows the later trip first.
        store.cancelTripByCustomer(Store.DEFAULT_MOBILE);
        take("20002");
        // Status 27 carries the photo path files/banner_5.png, which the detail's photo opens
        // under the stub server's base URL.
        api().updateOrderStatus("20002", "27", "封箱", "files/banner_5.png", "", "", "").blockingFirst();
        ItineraryActivity trips = start(ItineraryActivity.class);
        RecyclerView list = trips.findViewById(R.id.mLvDisplay);
        waitUntil("trips", () -> count(list) == 2);
        assertEquals("封箱中", text(row(list, 0), R.id.mTvStatus));
        assertEquals("用户已取消", text(row(list, 1), R.id.mTvStatus));
        // Both trips fit on one page, so the footer reads no more.
        assertEquals("没有更多了...", text(trips, R.id.mTvMore));

        click(row(list, 0));
        Intent intent = waitForStart(ItineraryDetailActivity.class);
        ItineraryDetailActivity detail = start(ItineraryDetailActivity.class, intent);
        Map<String, Object> order = store.order("20002");
        // The detail counts as loaded once the bill of lading matches the store's shipping_no.
        waitUntil("detail", () -> order.get("shipping_no").equals(text(detail, R.id.mTvBillOfLadingNo)));
        assertEquals(order.get("telephone"), text(detail, R.id.mTvContactNumber));
        assertEquals(order.get("truename"), text(detail, R.id.mTvContactPeople));
        View cancel = detail.findViewById(R.id.mBtnCancel);
        assertTrue(cancel.getVisibility() == View.VISIBLE && cancel.isEnabled());
        assertEquals("取消订单", text(detail, R.id.mBtnCancel));

        click(detail, R.id.mLayoutIncomingGoods);
        Intent viewer = waitForStart(PhotoActivity.class);
        assertEquals("http://localhost:18080/files/banner_5.png", viewer.getStringExtra("image"));
        PhotoActivity photo = start(PhotoActivity.class, viewer);
        ImageView image = photo.findViewById(R.id.mIvImage);
        waitUntil("image", () -> image.getDrawable() != null);
        click(tappable(photo, "保存"));
        waitUntil("saved", () -> toast().startsWith("图片已保存到"));
        // The toast carries the saved file's path after its prefix. The file is expected in
        // DCIM/Download under external storage and must not be empty.
        File saved = new File(toast().substring("图片已保存到".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Download"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    private void stage(String id, String... stages) {
        // Each status is posted in turn and waited for, with remark 阶段 plus the code.
        for (String s : stages) api().updateOrderStatus(id, s, "阶段" + s, "", "", "", "").blockingFirst();
    }

    @Test
    public void statusDecidesLabelsAndCancelButton() throws Exception {
        allowPermissions();
        signIn();
        take("20001");
        stage("20001", "27");
        store.cancelTripByCustomer(Store.DEFAULT_MOBILE);
        take("20002");
        stage("20002", "27", "28", "29");
        ItineraryActivity trips = start(ItineraryActivity.class);
        RecyclerView list = trips.findViewById(R.id.mLvDisplay);
        waitUntil("trips", () -> count(list) == 2);
        // After 27, 28 and 29 the trip reads 落箱待确认 and its detail hides the cancel button. The
        // customer-cancelled trip shows its compensation on a disabled button.
        assertEquals("落箱待确认", text(row(list, 0), R.id.mTvStatus));
        assertEquals("用户已取消", text(row(list, 1), R.id.mTvStatus));

        ItineraryDetailActivity dropped = open(ItineraryDetailActivity.class, "20002");
        waitUntil("detail 20002", () -> !text(dropped, R.id.mTvBillOfLadingNo).isEmpty());
        assertEquals(View.GONE, dropped.findViewById(R.id.mBtnCancel).getVisibility());
        ItineraryDetailActivity cancelled = open(ItineraryDetailActivity.class, "20001");
        waitUntil("detail 20001", () -> !text(cancelled, R.id.mTvBillOfLadingNo).isEmpty());
        assertEquals("用户已取消(赔偿80.00元)", text(cancelled, R.id.mBtnCancel));
        assertFalse(cancelled.findViewById(R.id.mBtnCancel).isEnabled());
    }

    @Test
    public void cancelSendsReasonPhotoAndRemark() throws Exception {
        // External storage is marked mounted before the photo steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        allowPermissions();
        signIn();
        take("20001");
        ItineraryDetailActivity detail = open(ItineraryDetailActivity.class, "20001");
        waitUntil("detail", () -> detail.findViewById(R.id.mBtnCancel).getVisibility() == View.VISIBLE);
        click(detail, R.id.mBtnCancel);
        Intent intent = waitForStart(CancelOrderActivity.class);
        CancelOrderActivity screen = start(CancelOrderActivity.class, intent);
        RecyclerView reasons = screen.findViewById(R.id.mLvDisplay);
        // Four reasons are listed. Row 1 is 车辆故障 here, and row 3 is 其他原因 in the camera test.
        waitUntil("reasons", () -> count(reasons) == 4);
        assertEquals("车辆故障", text(row(reasons, 1), R.id.mTvName));
        click(row(reasons, 1));

        click(screen, R.id.mTvAdd);
        click(((PhotoDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.mTvAlbum));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The album choice starts its pick with request code 1001, and the camera choice uses
        // 1002.
        assertEquals(1001, pick.requestCode);
        File jpeg = File.createTempFile("evidence", ".jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // A 16 by 16 JPEG written with ImageIO is returned as the album result's data URI.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // After the upload the image layout appears and the add button hides.
        waitUntil("uploaded", () -> screen.findViewById(R.id.mLayoutImage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.mTvAdd).getVisibility());
        // The remark is typed with spaces around it and is expected back trimmed.
        type(screen, R.id.mEtInput, "  车在半路抛锚  ");

        Events events = new Events();
        // The subscriber is registered only around the confirm, and finally unregisters it even
        // when the toast never comes.
        EventBus.getDefault().register(events);
        try {
            click(tappable(screen, "确认取消"));
            waitForToast("取消成功");
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(List.of("20001"), events.cancelled);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Map<String, Object> order = store.order("20001");
        // The order's status becomes 5. cancelNeedsAReason expects it to stay 2 when nothing is
        // sent.
        assertEquals(5, order.get("status"));
        assertEquals("车辆故障", order.get("cancel_reason"));
        assertEquals("车在半路抛锚", order.get("cancel_remark"));
        // The server stored exactly the picked file's bytes under the cancel_images path, and the
        // driver's tripId is cleared.
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), store.file((String) order.get("cancel_images")));
        assertNull(store.driver(Store.DEFAULT_MOBILE).tripId);

        // The detail gets the cancel screen's OK result under the intent that started it. It
        // reloads, shows a disabled 已取消 button and sets its own result to OK.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        waitUntil("detail reloaded", () -> "已取消".equals(text(detail, R.id.mBtnCancel)));
        assertFalse(detail.findViewById(R.id.mBtnCancel).isEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void cameraPhotoIsUploadedAndADeletedPhotoIsNotSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        allowPermissions();
        signIn();
        take("20001");
        CancelOrderActivity screen = open(CancelOrderActivity.class, "20001");
        RecyclerView reasons = screen.findViewById(R.id.mLvDisplay);
        waitUntil("reasons", () -> count(reasons) == 4);
        click(screen, R.id.mTvAdd);
        click(((PhotoDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.mTvCamera));
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1002, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent names an output URI, and a file at that name in the external cache's
        // photo folder already exists before the camera answers. The test writes the JPEG into it
        // and answers with no data.
        File shot = new File(app.getExternalCacheDir(), "photo/" + output.getLastPathSegment());
        assertTrue(shot.exists());
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitUntil("uploaded", () -> screen.findViewById(R.id.mLayoutImage).getVisibility() == View.VISIBLE);

        // Removing the uploaded photo shows the add button again, so cancel_images is sent empty.
        click(tappable(screen, "×"));
        assertEquals(View.GONE, screen.findViewById(R.id.mLayoutImage).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mTvAdd).getVisibility());
        click(row(reasons, 3));
        click(tappable(screen, "确认取消"));
        waitForToast("取消成功");
        assertEquals("其他原因", store.order("20001").get("cancel_reason"));
        assertEquals("", store.order("20001").get("cancel_images"));
    }

    @Test
    public void cancelNeedsAReason() throws Exception {
        allowPermissions();
        signIn();
        take("20001");
        CancelOrderActivity screen = open(CancelOrderActivity.class, "20001");
        RecyclerView reasons = screen.findViewById(R.id.mLvDisplay);
        waitUntil("reasons", () -> count(reasons) == 4);
        // Confirming without a reason only toasts. After the settle the order still has status 2.
        click(tappable(screen, "确认取消"));
        assertEquals("请选择取消原因", toast());
        settle(300);
        assertEquals(2, store.order("20001").get("status"));
    }
}
