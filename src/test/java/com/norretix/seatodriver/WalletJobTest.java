/*
 * Robolectric tests that drive the wallet, withdraw and card screens against the stub server's
 * Store, where each driver record holds the money, cards, records and withdraw password. Each test
 * first seeds the Store, signs in, starts a screen and waits for its asynchronous loads. It then
 * asserts on both the text shown and the Store's state, so a test fails if the screen and the
 * server disagree. Screens are not chained automatically: waitForStart catches the intent a screen
 * fires, the target is started by hand with it, and returnResult feeds the finished screen's
 * result back to its caller. The static helpers at the end are also imported by
 * WithdrawPasswordJobTest.
 */
package com.norretix.seatodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norretix.seatodriver.manager.AppManager;
import com.norretix.seatodriver.mvp.model.entity.BankCardEntity;
import com.norretix.seatodriver.ui.activity.BankCardManagementActivity;
import com.norretix.seatodriver.ui.activity.SetWithdrawPasswordActivity;
import com.norretix.seatodriver.ui.activity.WalletActivity;
import com.norretix.seatodriver.ui.activity.WithdrawActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The wallet's balance and records, and a withdrawal with the withdraw password. */
public class WalletJobTest extends JobSupport {

    /**
     * The first page brings 10 records and scrolling to the bottom loads a second page of 3, so
     * the list ends at 13 rows and the footer changes from the loading text to the end text.
     */
    @Test
    public void walletShowsBalanceAndRecordsAndPagesToTheEnd() {
        signIn();
        WalletActivity wallet = start(WalletActivity.class);
        RecyclerView list = wallet.findViewById(R.id.mLvDisplay);
        // Both the row count and the balance are awaited because both arrive from asynchronous
        // loads; 1280.50 is the balance an unseeded driver has, as the other tests also assert.
        waitUntil("page 1", () -> rows(list) == 10 && "1280.50".equals(text(wallet, R.id.mTvBalance)));
        assertEquals("(结算中:300.00)", text(wallet, R.id.mTvInSettleMoney));
        // While another page remains, the footer keeps the loading text.
        assertEquals("正在获取中...", text(wallet, R.id.mTvMore));
        View first = row(list, 0);
        assertEquals("运费收入", text(first, R.id.mTvName));
        assertEquals("结算中的运费", text(first, R.id.mTvContent));
        assertEquals("+300.00", text(first, R.id.mTvMoney));
        assertEquals("结算中", text(first, R.id.mTvStatus));

        NestedScrollView scroll = wallet.findViewById(R.id.mLayoutScroll);
        // Measured heights stay 0 until the window is laid out, and without this the scroll offset
        // below would be 0 - 0 and nothing would scroll.
        layout(scroll);
        // Content height minus viewport height is the largest offset, e.g. content 2000 px tall in
        // an 800 px viewport scrolls to 1200, which reaches the list's end.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitUntil("page 2", () -> rows(list) == 13);
        assertEquals("没有更多了...", text(wallet, R.id.mTvMore));
    }

    @Test
    public void withdrawalWithPasswordLowersBalanceAndAddsRecord() {
        // The password and both cards are put in the Store before sign-in, so the screens find
        // them on their first load.
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        driver.withdrawPassword = "246810";
        driver.cards.add(card("c1", "6222020000001111"));
        driver.cards.add(card("c2", "6222020000002222"));
        signIn();
        WalletActivity wallet = start(WalletActivity.class);
        // The user entity decides whether the withdraw button shows (see
        // fleetDriverSeesNoWithdrawOrSettings), so the tap waits until it is loaded.
        waitUntil("user", () -> AppManager.getInstance().getUserEntity() != null);
        click(wallet, R.id.mTvWithdraw);
        Intent toWithdraw = waitForStart(WithdrawActivity.class);
        WithdrawActivity withdraw = start(WithdrawActivity.class, toWithdraw);
        assertEquals("1280.50", text(withdraw, R.id.mTvMoney));

        // The card TextView itself is not the tap target; its parent row is.
        click((View) withdraw.findViewById(R.id.mTvBankCard).getParent());
        Intent toCards = waitForStart(BankCardManagementActivity.class);
        BankCardManagementActivity cards = start(BankCardManagementActivity.class, toCards);
        assertEquals("选择银行卡", text(cards, R.id.mTvTitle));
        RecyclerView list = cards.findViewById(R.id.mLvDisplay);
        waitUntil("cards", () -> rows(list) == 2);
        // Selecting the second row and then tapping the operation button sends card c2 back, so
        // the withdraw screen shows the number ending in 2222.
        click(row(list, 1));
        click(cards, R.id.mTvOperation);
        returnResult(withdraw, toCards, cards);
        assertEquals("6222020000002222", text(withdraw, R.id.mTvBankCard));

        // A lone point is refused as if the field were empty, with no request sent.
        type(withdraw, R.id.mEtMoney, ".");
        clickText(this, withdraw, "确认提现");
        assertEquals("a lone point is no amount", "请输入提现金额", toast());
        submit(this, withdraw, "100", "246810");
        waitForToast("提现成功");
        // 1280.50 - 100 = 1180.50 on the server side.
        assertEquals("1180.50", driver.money.toPlainString());
        assertEquals("提现至中国银行 尾号2222", driver.records.get(0).get("remark"));
        // Handing the withdraw screen's result back makes the wallet reload, which is why the new
        // balance and a -100.00 first record appear there.
        returnResult(wallet, toWithdraw, withdraw);
        waitUntil("new balance", () -> "1180.50".equals(text(wallet, R.id.mTvBalance)));
        waitUntil("new record", () -> "-100.00".equals(text(row(wallet.findViewById(R.id.mLvDisplay), 0), R.id.mTvMoney)));
    }

    @Test
    public void withdrawalWithoutPasswordSetsOneFirstThenGoesOn() {
        // withdrawPassword is left unset, so confirming sends the driver to set a password first.
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        driver.cards.add(card("c1", "6222020000001111"));
        signIn();
        WithdrawActivity withdraw = openWithdraw(this);
        chooseCard(this, withdraw, driver.cards.get(0));
        type(withdraw, R.id.mEtMoney, "50");
        clickText(this, withdraw, "确认提现");
        waitForToast("请设置提现密码");
        Intent toSet = waitForStart(SetWithdrawPasswordActivity.class);
        SetWithdrawPasswordActivity set = start(SetWithdrawPasswordActivity.class, toSet);
        type(set, R.id.mEtPassword, "135790");
        clickText(this, set, "确定");
        waitForToast("设置成功");
        assertEquals("135790", driver.withdrawPassword);
        returnResult(withdraw, toSet, set);

        // After the set screen returns, the password dialog is already showing, so the new
        // password is entered there without a second tap on confirm; 1280.50 - 50 = 1230.50.
        enterPassword(this, "135790");
        waitForToast("提现成功");
        assertEquals("1230.50", driver.money.toPlainString());
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
    }

    @Test
    public void fleetDriverSeesNoWithdrawOrSettings() {
        // Any fleet id marks a fleet driver, and for one both the withdraw button and the settings
        // row are hidden.
        store.driver(Store.DEFAULT_MOBILE).fleetId = "7";
        signIn();
        WalletActivity wallet = start(WalletActivity.class);
        waitUntil("user", () -> AppManager.getInstance().getUserEntity() != null);
        assertEquals(View.GONE, wallet.findViewById(R.id.mTvWithdraw).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.mLayoutSetting).getVisibility());
    }

    // ---- helpers shared with the other wallet tests of this package

    static Map<String, Object> card(String id, String number) {
        // A LinkedHashMap keeps the fields in insertion order; only id and number differ between
        // cards, while holder and bank are always the same.
        Map<String, Object> c = new LinkedHashMap<>();
        String[] kv = {"id", id, "truename", "张三", "idcard", "330206199001011234", "bank", "中国银行", "bank_id", "3",
                "open_bank", "北仑支行", "bank_card", number, "area_id", "", "area_name", "", "province_name", "", "city_name", ""};
        // kv holds 11 key/value pairs (22 entries), so kv[i + 1] never runs past the end; type
        // goes in after the loop because it is an integer, not a string.
        for (int i = 0; i < kv.length; i += 2) c.put(kv[i], kv[i + 1]);
        c.put("type", 1);
        return c;
    }

    /** Opens the withdraw screen from the wallet once the wallet has loaded the user. */
    static WithdrawActivity openWithdraw(JobSupport t) {
        // Same path as in withdrawalWithPasswordLowersBalanceAndAddsRecord: the tap waits for the
        // user, and the caught intent starts the withdraw screen.
        WalletActivity wallet = t.start(WalletActivity.class);
        t.waitUntil("user", () -> AppManager.getInstance().getUserEntity() != null);
        t.click(wallet, R.id.mTvWithdraw);
        return t.start(WithdrawActivity.class, t.waitForStart(WithdrawActivity.class));
    }

    /** Taps the card row and answers as the card list does with the given server card. */
    static void chooseCard(JobSupport t, WithdrawActivity withdraw, Map<String, Object> card) {
        // The card list screen is never started; only its answer is faked.
        t.click((View) withdraw.findViewById(R.id.mTvBankCard).getParent());
        Intent request = t.waitForStart(BankCardManagementActivity.class);
        Gson gson = new Gson();
        // The Gson round trip turns the map into a BankCardEntity by field name, just as a server
        // card in JSON would be read; the entity goes back under the extra "bankCard".
        BankCardEntity entity = gson.fromJson(gson.toJson(card), BankCardEntity.class);
        shadowOf(withdraw).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("bankCard", entity));
        t.settle(50);
    }

    static void submit(JobSupport t, WithdrawActivity withdraw, String money, String password) {
        // Order matters: the amount must be in place before confirm is tapped, since that tap
        // opens the password dialog that enterPassword fills.
        type(withdraw, R.id.mEtMoney, money);
        clickText(t, withdraw, "确认提现");
        enterPassword(t, password);
    }

    static void enterPassword(JobSupport t, String password) {
        // The most recent dialog Robolectric tracked is taken; asserting it is showing makes a
        // missing dialog fail here rather than at the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.mEtPasswrod)).setText(password);
        t.click(dialog.findViewById(R.id.mBtnRight));
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Intent request, Activity finished) {
        // A result counts only if the screen finished itself, so a screen still open fails here.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling the main looper runs the work the caller posts in onActivityResult before the
        // test's next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing this text (or its clickable parent). */
    static void clickText(JobSupport t, Activity activity, String label) {
        // If no view has the text, find returns null and the next line throws a
        // NullPointerException, which fails the test.
        View v = find(activity.getWindow().getDecorView(), label);
        while (!v.isClickable()) v = (View) v.getParent();
        t.click(v);
    }

    private static View find(View v, String label) {
        // Depth-first search in child order, so the first view whose whole text equals label wins
        // and the rest are not checked.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static int rows(RecyclerView list) {
        // -1 before an adapter is set, so a wait for any row count keeps waiting until the list is
        // bound.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int i) {
        // Only positions that fit in the laid-out 480x800 window get a view holder; any other
        // position gives null and the .itemView access throws.
        layout(list);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        // The whole window is measured and laid out, whatever view is passed, so v's ancestors get
        // sizes too.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
