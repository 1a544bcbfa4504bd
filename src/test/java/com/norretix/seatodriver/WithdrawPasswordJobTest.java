/*
 * Robolectric tests for the withdraw password: changing it with the old one, setting it again with
 * an SMS code, the forms' local checks and the server's refusals. They reuse WalletJobTest's
 * static helpers to open screens, choose a card and submit. Each test checks the Store as well as
 * the toast, so a form that refuses must also leave the password, cards and money unchanged.
 * Toasts checked with said are cleared after each check, so the same text repeated in a later step
 * must come from a new toast.
 */
package com.norretix.seatodriver;

import static com.norretix.seatodriver.WalletJobTest.card;
import static com.norretix.seatodriver.WalletJobTest.chooseCard;
import static com.norretix.seatodriver.WalletJobTest.clickText;
import static com.norretix.seatodriver.WalletJobTest.openWithdraw;
import static com.norretix.seatodriver.WalletJobTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norretix.seatodriver.ui.activity.AddBankCardActivity;
import com.norretix.seatodriver.ui.activity.ChangeWithdrawPasswordActivity;
import com.norretix.seatodriver.ui.activity.FindWithdrawPasswordActivity;
import com.norretix.seatodriver.ui.activity.SetWithdrawPasswordActivity;
import com.norretix.seatodriver.ui.activity.WithdrawActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The withdraw password changed and found again; the forms' checks and the server's refusals. */
public class WithdrawPasswordJobTest extends JobSupport {

    @Test
    public void passwordIsChangedWithTheOldOne() {
        // The old password typed must equal the Store's; on success the Store holds the new one
        // and the screen finishes itself.
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        driver.withdrawPassword = "111111";
        signIn();
        ChangeWithdrawPasswordActivity change = start(ChangeWithdrawPasswordActivity.class);
        type(change, R.id.mEtPassword, "111111");
        type(change, R.id.mEtNewPassword, "222222");
        clickText(this, change, "确定修改");
        waitForToast("修改成功");
        assertEquals("222222", driver.withdrawPassword);
        assertTrue(change.isFinishing());
    }

    @Test
    public void passwordIsFoundAgainWithSmsCode() {
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        driver.withdrawPassword = "111111";
        signIn();
        FindWithdrawPasswordActivity find = start(FindWithdrawPasswordActivity.class);
        click(find, R.id.mTvCode);
        waitForToast("发送成功");
        // lastSmsCode reads the code the stub server made when it answered 发送成功, so the right code
        // is typed.
        type(find, R.id.mEtCode, store.lastSmsCode(Store.DEFAULT_MOBILE));
        type(find, R.id.mEtPassword, "333333");
        clickText(this, find, "确定");
        waitForToast("设置成功");
        assertEquals("333333", driver.withdrawPassword);
        assertTrue(find.isFinishing());
    }

    @Test
    public void formsStopBadInputBeforeSending() {
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        driver.cards.add(card("c1", "6222020000001111"));
        signIn();
        WithdrawActivity withdraw = openWithdraw(this);
        // 5000 is above the 1280.50 balance, and the field caps it to the balance.
        type(withdraw, R.id.mEtMoney, "5000");
        assertEquals("1280.50", text(withdraw, R.id.mEtMoney));
        type(withdraw, R.id.mEtMoney, "");
        clickText(this, withdraw, "确认提现");
        said("请输入提现金额");
        // The Store has a card, but openWithdraw chooses none, so the screen's own choice is what
        // is checked.
        type(withdraw, R.id.mEtMoney, "10");
        clickText(this, withdraw, "确认提现");
        said("请选择银行卡");

        SetWithdrawPasswordActivity set = start(SetWithdrawPasswordActivity.class);
        // Two spaces count as no password.
        type(set, R.id.mEtPassword, "  ");
        clickText(this, set, "确定");
        said("请输入提现密码");

        ChangeWithdrawPasswordActivity change = start(ChangeWithdrawPasswordActivity.class);
        // With both fields empty the old password is asked for first; with it filled, the new one
        // is asked for next.
        clickText(this, change, "确定修改");
        said("请输入提现密码");
        type(change, R.id.mEtPassword, "111111");
        clickText(this, change, "确定修改");
        said("请输入提现新密码");

        AddBankCardActivity add = start(AddBankCardActivity.class);
        type(add, R.id.mEtName, "李四");
        clickText(this, add, "添加");
        said("请输入身份证号");
        // After this tap the same empty ID field is no longer asked for, and the form stops at the
        // bank instead.
        click(add, R.id.mLayoutCompany);
        clickText(this, add, "添加");
        said("请选择银行");

        // After settling, the Store is untouched: no password, still one card and the same money,
        // and none of the three forms has finished.
        settle(300);
        assertNull(driver.withdrawPassword);
        assertEquals(1, driver.cards.size());
        assertEquals("1280.50", driver.money.toPlainString());
        assertFalse(set.isFinishing() || change.isFinishing() || add.isFinishing());
    }

    @Test
    public void serverRefusalsAreShownAndChangeNothing() {
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        driver.withdrawPassword = "111111";
        driver.cards.add(card("c1", "6222020000001111"));
        signIn();
        WithdrawActivity withdraw = openWithdraw(this);
        chooseCard(this, withdraw, driver.cards.get(0));
        // 999999 against the Store's 111111: the server refuses, the money stays 1280.50 and the
        // screen stays open.
        submit(this, withdraw, "10", "999999");
        waitForToast("提现密码错误");
        assertEquals("1280.50", driver.money.toPlainString());
        assertFalse(withdraw.isFinishing());

        ChangeWithdrawPasswordActivity change = start(ChangeWithdrawPasswordActivity.class);
        type(change, R.id.mEtPassword, "000000");
        type(change, R.id.mEtNewPassword, "222222");
        clickText(this, change, "确定修改");
        waitForToast("原提现密码错误");

        FindWithdrawPasswordActivity find = start(FindWithdrawPasswordActivity.class);
        click(find, R.id.mTvCode);
        waitForToast("发送成功");
        // "0" is not the code that was sent, so the server refuses and the password stays 111111,
        // as it does after the wrong old password 000000 above.
        type(find, R.id.mEtCode, "0");
        type(find, R.id.mEtPassword, "333333");
        clickText(this, find, "确定");
        waitForToast("验证码错误");
        assertEquals("111111", driver.withdrawPassword);
        assertFalse(change.isFinishing() || find.isFinishing());
    }

    /** The form answered with this toast (the toast is then cleared, so a repeat must show anew). */
    private void said(String text) {
        assertEquals(text, toast());
        ShadowToast.reset();
    }
}
