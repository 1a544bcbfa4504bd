/*
 * Checks the message list, red package list, feedback form, about screen and update check against
 * the data in store. The first test creates a trip through the app's API so the driver gets a
 * newest message, then reads laid-out rows with OrderHallJobTest's helpers. The second sends
 * feedback from the settings screen and compares what the store received, then checks the shown
 * version and an update check on the same version. The third refuses blank feedback and follows a
 * newer server version through the update dialog to a removed download.
 */
package com.norretix.seatodriver;

import static com.norretix.seatodriver.OrderHallJobTest.count;
import static com.norretix.seatodriver.OrderHallJobTest.row;
import static com.norretix.seatodriver.OrderHallJobTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norretix.seatodriver.ui.activity.AboutUsActivity;
import com.norretix.seatodriver.manager.HttpManager;
import com.norretix.seatodriver.ui.activity.FeedBackActivity;
import com.norretix.seatodriver.ui.activity.ItineraryDetailActivity;
import com.norretix.seatodriver.ui.activity.MessageActivity;
import com.norretix.seatodriver.ui.activity.RedPackageActivity;
import com.norretix.seatodriver.ui.activity.SettingActivity;
import com.norretix.seatodriver.ui.dialog.VersionUpdateDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Messages (a trip message opens its trip) and red packages, feedback, about and the update check. */
public class SettingsJobTest extends JobSupport {

    /**
     * A static import of text would be hidden by the inherited methods named text, so this
     * overload forwards the View form instead.
     */
    private static String text(View view, int id) {
        return OrderHallJobTest.text(view, id);
    }

    @Test
    public void messagesAndRedPackagesShowTheServersItems() throws Exception {
        allowPermissions();
        signIn();
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        driver.online = 1;
        // Creating order 20001 while online gives the driver a new message at index 0; Map.copyOf
        // takes an unmodifiable copy before the screen loads, so the expected values stay fixed.
        HttpManager.getInstance().getApiService().createOrder("20001").blockingFirst();
        Map<String, Object> newest = Map.copyOf(driver.messages.get(0));
        MessageActivity messages = start(MessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.mLvDisplay);
        // 10 rows with the loading footer is a full first page with more to come.
        waitUntil("messages", () -> count(list) == 10);
        View first = row(list, 0);
        assertEquals(newest.get("type_name"), text(first, R.id.mTvName));
        assertEquals(newest.get("created_at"), text(first, R.id.mTvTime));
        // The content cell joins the message content and the related order name with nothing
        // between them, and mVNoRead is visible for this fresh message.
        assertEquals("" + newest.get("content") + newest.get("relation_name"), text(first, R.id.mTvContent));
        assertEquals(View.VISIBLE, first.findViewById(R.id.mVNoRead).getVisibility());
        assertEquals("正在获取中...", text(messages, R.id.mTvMore));
        // the order's name is a link to its trip
        TextView content = first.findViewById(R.id.mTvContent);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        // The link must start ItineraryDetailActivity with the order id 20001 as its "id" extra.
        assertEquals("20001", waitForStart(ItineraryDetailActivity.class).getStringExtra("id"));

        RedPackageActivity packets = start(RedPackageActivity.class);
        RecyclerView cards = packets.findViewById(R.id.mLvDisplay);
        waitUntil("red packages", () -> count(cards) == 4);
        // The amount is shown after a ¥ sign; the names pair a task kind with its area or order
        // count in parentheses.
        assertEquals("¥" + driver.packets.get(0).get("price"), text(row(cards, 0), R.id.mTvMoney));
        assertEquals("区域任务(宁波港)", text(row(cards, 0), R.id.mTvName));
        assertEquals("数量任务(10单)", text(row(cards, 1), R.id.mTvName));
    }

    @Test
    public void feedbackIsSentAboutShowsVersionAndUpdateCheckSaysLatest() throws Exception {
        allowPermissions();
        signIn();
        SettingActivity settings = start(SettingActivity.class);
        // Feedback is reached from its menu text in settings; the started intent is then used to
        // start the screen.
        click(tappable(settings, "意见反馈"));
        FeedBackActivity feedback = start(FeedBackActivity.class, waitForStart(FeedBackActivity.class));
        RecyclerView kinds = feedback.findViewById(R.id.mLvDisplay);
        waitUntil("categories", () -> count(kinds) == 4);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.mLayoutContainer).getVisibility());
        // Row 1 is the category with id 15; the typed text with spaces around it must be stored
        // trimmed, together with the signed-in mobile.
        click(row(kinds, 1));
        type(feedback, R.id.mEtInput, " 导航偶尔卡顿 ");
        click(tappable(feedback, "提交"));
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        assertEquals(1, store.feedback().size());
        Map<String, Object> sent = store.feedback().get(0);
        assertEquals("15", sent.get("category_id"));
        assertEquals("体验建议", sent.get("category_name"));
        assertEquals("导航偶尔卡顿", sent.get("content"));
        assertEquals(Store.DEFAULT_MOBILE, sent.get("mobile"));

        // The installed version name, which the about screen shows with a "v" in front.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        click(tappable(settings, "关于我们"));
        AboutUsActivity about = start(AboutUsActivity.class, waitForStart(AboutUsActivity.class));
        assertEquals("v" + version, text(about, R.id.mTvVersion));

        // The server reports the installed version, so the check ends in the already-latest toast.
        store.setAppVersion(version, false, "当前版本");
        click(tappable(settings, "在线升级"));
        waitForToast("已是最新版本");
    }

    @Test
    public void blankFeedbackIsRefusedAndNewerVersionOffersUpdate() throws Exception {
        allowPermissions();
        signIn();
        FeedBackActivity feedback = start(FeedBackActivity.class);
        waitUntil("categories", () -> count(feedback.findViewById(R.id.mLvDisplay)) == 4);
        // Whitespace-only input counts as blank: a toast asks for input, and after the 300 ms wait
        // nothing has reached the store and the screen is still open.
        type(feedback, R.id.mEtInput, "   ");
        click(tappable(feedback, "提交"));
        assertEquals("请输入反馈意见", toast());
        settle(300);
        assertTrue(store.feedback().isEmpty());
        assertFalse(feedback.isFinishing());

        store.setAppVersion("2.0", false, "修复问题");
        // Lowering the installed version to 1.9.9 under the server's 2.0 makes the check open
        // VersionUpdateDialog instead of the already-latest toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.9";
        SettingActivity settings = start(SettingActivity.class);
        click(tappable(settings, "在线升级"));
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() instanceof VersionUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotEquals("已是最新版本", toast());

        // Confirming in the dialog starts the download and toasts that it began.
        click(dialog.findViewById(R.id.mBtnConfirm));
        waitForToast("开始下载...");
        // the user removes the download from the notification; the first download's id is 0
        assertEquals(1, app.getSystemService(DownloadManager.class).remove(0));
        // Removing the download must be reported to the user as a failed download.
        waitForToast("下载失败");
    }
}
