/*
 * Reports a trip's stages from HomeActivity against the store and checks what the screen shows at
 * each stage. homeOnTrip opens home on trip 20001 at the given logistics_category_id; the tests
 * read the stage layouts, press the stage button and answer the camera screen through takePhoto
 * with a JPEG made by photo. The pickup photo moves the order from 0 to 27 (the sealing stage),
 * the drop-off moves it from 28 to 29, and confirmStage then ends the trip. The last two tests
 * cover a customer cancel and the refusals: offline, a photo that cannot be read, and a stage the
 * server has already moved past.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.ui.activity.CameraActivity;
import com.norretix.seatodriver.ui.activity.HomeActivity;
import com.norretix.seatodriver.ui.dialog.OnlineDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The trip's stages are reported from the home screen. */
public class TripJobTest extends HomeJobs {

    @Test
    public void photoFromCameraIsUploadedAndAdvancesTheStage() throws Exception {
        // Stage 0 is pickup: the first status layout and the camera icon are visible.
        HomeActivity home = homeOnTrip("0");
        assertEquals(View.VISIBLE, home.findViewById(R.id.mLayoutStatus1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mIvCamera).getVisibility());
        assertEquals("提箱提交确认", text(home, R.id.mTvOperation));
        fix(29.88, 121.55);
        // With a fix but before pickup no track point is stored; the pickup report sends the
        // current fix as the first one.
        assertTrue("no track before pickup", store.locations("20001").isEmpty());
        File photo = photo();
        takePhoto(home, photo.getPath());
        waitForToast("提交成功");
        Map<String, Object> order = store.order("20001");
        assertEquals("27", order.get("logistics_category_id"));
        // The file the store received must equal the photo's bytes exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), store.file((String) order.get("goods_img")));
        assertEquals(29.88, (double) store.locations("20001").get(0).get("latitude"), 1e-9);
        assertEquals(121.55, (double) store.locations("20001").get(0).get("longitude"), 1e-9);
        waitUntil("sealing stage", () -> "封箱提交确认".equals(text(home, R.id.mTvOperation)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.mLayoutStatus2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mLayoutStatus1).getVisibility());
        // The pickup item now shows its awaiting-confirmation suffix.
        assertEquals("提箱(待确认)", text(home, R.id.mTvTakeBox2));
    }

    @Test
    public void dropBoxIsConfirmedThenTheFinishedTripLeavesTheScreen() throws Exception {
        // logistics_status 2 is what makes the sealing item show as confirmed below.
        store.order("20001").put("logistics_status", 2);
        HomeActivity home = homeOnTrip("28");
        assertEquals(View.VISIBLE, home.findViewById(R.id.mLayoutStatus3).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mIvCamera).getVisibility());
        assertEquals("落箱提交确认", text(home, R.id.mTvOperation));
        assertEquals("封箱(已确认)", text(home, R.id.mTvLoading3));
        fix(29.88, 121.55);
        // Drop-off takes no photo: the stage button opens a confirm dialog and its right button
        // sends the report.
        click(home, R.id.mLayoutOperation);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确认要提交落箱吗?", ((TextView) dialog.findViewById(R.id.mTvContent)).getText().toString());
        click(dialog.findViewById(R.id.mBtnRight));
        waitForToast("提交成功");
        assertEquals("29", store.order("20001").get("logistics_category_id"));
        waitUntil("drop-off stage", () -> "待确认".equals(text(home, R.id.mTvOperation)));
        // After drop-off the button shows the waiting text and stays disabled until the server
        // confirms.
        assertFalse(home.findViewById(R.id.mLayoutOperation).isEnabled());
        assertEquals("封箱", text(home, R.id.mTvLoading3));

        store.confirmStage("20001");
        // After the trip is confirmed, the 5 s wait must cover the status poll, which puts home
        // back online with the status panel gone and the grab layout shown.
        settle(5000);
        assertEquals("在线中", text(home, R.id.mTvTitle));
        assertEquals(View.GONE, home.findViewById(R.id.mLayoutStatus).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mLayoutGrab).getVisibility());

        // the next trip loads its own track instead of drawing on from the finished one
        giveTrip("20002", "27");
        settle(5000);
        waitUntil("next trip", () -> "行程中".equals(text(home, R.id.mTvTitle)));
        // Half a second of wall time lets the new trip's track history arrive before the next fix
        // is given.
        long until = System.currentTimeMillis() + 500;
        waitUntil("its track history", () -> System.currentTimeMillis() > until);
        fix(29.95, 121.6);
        // Every point of the first polyline has the new latitude 29.95, so none from trip 20001
        // was carried over.
        assertTrue(((MapView) home.findViewById(R.id.mLayoutMap)).getMap().getPolylines().get(0).getPoints()
                .stream().allMatch(point -> point.latitude == 29.95));
    }

    @Test
    public void customerCancelIsShownWithinTheStatusPoll() throws Exception {
        HomeActivity home = homeOnTrip("27");
        store.cancelTripByCustomer(Store.DEFAULT_MOBILE);
        // The cancel must be seen within one 5 s status poll; confirming its dialog puts home back
        // online with the status panel hidden.
        settle(5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您当前进行的订单已被用户取消,速达建议您继续关注其他订单。",
                ((TextView) dialog.findViewById(R.id.mTvContent)).getText().toString());
        click(dialog.findViewById(R.id.mBtnRight));
        settle(200);
        assertEquals("在线中", text(home, R.id.mTvTitle));
        assertEquals(View.GONE, home.findViewById(R.id.mLayoutStatus).getVisibility());
    }

    @Test
    public void stageReportIsRefusedOfflineOrWithoutPhotoOrWhenTheStageMovedOn() throws Exception {
        HomeActivity home = homeOnTrip("0");
        fix(29.88, 121.55);
        // The online flag is cleared only in AppManager, so the refusal comes from the app before
        // any request: a toast and OnlineDialog, and no camera.
        AppManager.getInstance().getUserEntity().setOnline(0);
        click(home, R.id.mLayoutOperation);
        assertEquals("请先上线", toast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof OnlineDialog);
        AppManager.getInstance().getUserEntity().setOnline(1);

        // A path to a file that does not exist ends in the compress-error toast.
        takePhoto(home, new File(app.getCacheDir(), "none.jpg").getPath());
        waitForToast(app.getString(R.string.photo_compress_error));

        // The server already at 27 means the stage has moved on, so the report is refused and
        // goods_img stays empty.
        store.order("20001").put("logistics_category_id", "27");
        takePhoto(home, photo().getPath());
        waitForToast("订单状态已变化，请刷新");
        assertEquals("27", store.order("20001").get("logistics_category_id"));
        assertEquals("", store.order("20001").get("goods_img"));
    }

    /** Taps the stage button and answers the camera screen with the photo path. */
    private void takePhoto(HomeActivity home, String path) {
        click(home, R.id.mLayoutOperation);
        Intent camera = waitForStart(CameraActivity.class);
        // Answers the camera intent with RESULT_OK and the "path" extra, the way the camera screen
        // returns a photo.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", path));
    }

    private File photo() throws Exception {
        File file = new File(app.getCacheDir(), "box.jpg");
        // A 64 by 48 RGB image with one pixel set, written as JPEG into the cache directory.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff8800);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
