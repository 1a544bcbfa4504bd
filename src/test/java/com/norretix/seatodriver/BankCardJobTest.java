/*
 * Job tests for adding, editing and deleting bank cards against the stub server's Store, whose
 * driver record keeps saved cards as maps the tests read back. Each test drives the screens by
 * hand. It waits for one screen to start another, starts that one from the captured intent, and
 * hands its result back with returnResult or, for the area choosers, with answer. pick opens a
 * chooser and taps a row, leaving the finished chooser for its caller to answer. answer replays
 * onActivityResult by request code, because the three nested area screens cannot be told apart by
 * their intents.
 */
package com.norretix.seatodriver;

import static com.norretix.seatodriver.WalletJobTest.card;
import static com.norretix.seatodriver.WalletJobTest.clickText;
import static com.norretix.seatodriver.WalletJobTest.returnResult;
import static com.norretix.seatodriver.WalletJobTest.row;
import static com.norretix.seatodriver.WalletJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norretix.seatodriver.ui.activity.AddBankCardActivity;
import com.norretix.seatodriver.ui.activity.BankCardDetailActivity;
import com.norretix.seatodriver.ui.activity.BankCardManagementActivity;
import com.norretix.seatodriver.ui.activity.ChooseAreaActivity;
import com.norretix.seatodriver.ui.activity.ChooseBankActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.Store;

/** Bank cards added with the SMS code, edited from the list, and deleted in select mode. */
public class BankCardJobTest extends JobSupport {

    @Test
    public void personalCardIsAddedWithSmsCodeThenDeleted() {
        // The driver is fetched before sign-in so the test can read its cards list after each
        // server call.
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        signIn();
        BankCardManagementActivity cards = start(BankCardManagementActivity.class);
        assertEquals("银行卡管理", text(cards, R.id.mTvTitle));
        RecyclerView list = cards.findViewById(R.id.mLvDisplay);
        // Waits for the empty list before adding, so the single row checked later is the new card.
        waitUntil("empty list", () -> rows(list) == 0);
        click(cards, R.id.mLayoutAdd);
        Intent toAdd = waitForStart(AddBankCardActivity.class);
        AddBankCardActivity add = start(AddBankCardActivity.class, toAdd);

        type(add, R.id.mEtName, "李四");
        type(add, R.id.mEtIdCard, "330206199202023456");
        // The bank field is tapped through its parent, the row that opens ChooseBankActivity.
        click((View) add.findViewById(R.id.mTvBank).getParent());
        Intent toBanks = waitForStart(ChooseBankActivity.class);
        // Row 5 of the bank list is expected to be 招商银行. Its result goes back to the add screen
        // under the intent that started the chooser.
        returnResult(add, toBanks, pick(ChooseBankActivity.class, toBanks, 5));
        assertEquals("招商银行", text(add, R.id.mTvBank));
        type(add, R.id.mEtOpenBank, "宁波分行");
        type(add, R.id.mEtBankCard, "6225880000004321");
        type(add, R.id.mEtMobile, "13900139000");
        click(add, R.id.mTvCode);
        waitForToast("发送成功");
        // Types the code the store recorded as last sent to that mobile, so the server's check
        // passes.
        type(add, R.id.mEtCode, store.lastSmsCode("13900139000"));
        clickText(this, add, "添加");
        waitForToast("添加成功");
        assertEquals(1, driver.cards.size());
        Map<String, Object> saved = driver.cards.get(0);
        assertEquals("李四", saved.get("truename"));
        assertEquals("招商银行", saved.get("bank"));
        assertEquals("6225880000004321", saved.get("bank_card"));
        // A personal card is saved with type 1. The company test expects 2.
        assertEquals(1, saved.get("type"));

        // Returns the add screen's result to the list screen, and the list then reloads, as the
        // next wait expects.
        returnResult(cards, toAdd, add);
        waitUntil("new card listed", () -> rows(list) == 1);
        // Only the last four digits of 6225880000004321 are shown, with the rest masked.
        assertEquals("**** **** **** 4321", WalletJobTest.text(row(list, 0), R.id.mTvBankCard));
        // Tapping the operation label enters select mode: the label turns to 完成 and the bottom bar
        // appears. After the delete it is back to 编辑.
        click(cards, R.id.mTvOperation);
        assertEquals("完成", text(cards, R.id.mTvOperation));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.mLayoutBottom).getVisibility());
        // In select mode a row tap marks the row selected instead of opening the detail.
        click(row(list, 0));
        assertTrue(row(list, 0).findViewById(R.id.mIvSelected).isSelected());
        clickText(this, cards, "删除");
        waitForToast("删除成功");
        assertTrue(driver.cards.isEmpty());
        waitUntil("list emptied", () -> rows(list) == 0);
        assertEquals("编辑", text(cards, R.id.mTvOperation));
    }

    @Test
    public void cardTappedInListIsEditedAndSaved() {
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        // The card is seeded before sign-in so the first load of the list shows it.
        driver.cards.add(card("c1", "6222020000001111"));
        signIn();
        BankCardManagementActivity cards = start(BankCardManagementActivity.class);
        RecyclerView list = cards.findViewById(R.id.mLvDisplay);
        waitUntil("list", () -> rows(list) == 1);
        click(row(list, 0));
        Intent toDetail = waitForStart(BankCardDetailActivity.class);
        BankCardDetailActivity detail = start(BankCardDetailActivity.class, toDetail);
        assertEquals("张三", text(detail, R.id.mEtName));
        assertEquals("中国银行", text(detail, R.id.mTvBank));
        // The seeded card opens with the personal layout selected.
        assertTrue(detail.findViewById(R.id.mLayoutPersonal).isSelected());

        type(detail, R.id.mEtName, "张三丰");
        type(detail, R.id.mEtIdCard, "330206199001011234");
        type(detail, R.id.mEtOpenBank, "鄞州支行");
        type(detail, R.id.mEtBankCard, "6222020000009999");
        clickText(this, detail, "保存修改");
        waitForToast("修改成功");
        Map<String, Object> saved = driver.cards.get(0);
        assertEquals("鄞州支行", saved.get("open_bank"));
        assertEquals("6222020000009999", saved.get("bank_card"));
        // The bank was not edited, so it keeps the seeded value while the typed fields are
        // replaced.
        assertEquals("中国银行", saved.get("bank"));
        assertEquals("张三丰", saved.get("truename"));
        assertEquals("330206199001011234", saved.get("idcard"));

        returnResult(cards, toDetail, detail);
        waitUntil("edited card listed",
                () -> "**** **** **** 9999".equals(WalletJobTest.text(row(list, 0), R.id.mTvBankCard)));
    }

    @Test
    public void companyCardNeedsNoCodeButAnAreaChosenLevelByLevel() {
        Store.Driver driver = store.driver(Store.DEFAULT_MOBILE);
        signIn();
        AddBankCardActivity add = start(AddBankCardActivity.class);
        // Choosing company hides the SMS code row, so this add goes through without a code.
        click(add, R.id.mLayoutCompany);
        assertEquals(View.GONE, add.findViewById(R.id.mLayoutCode).getVisibility());
        type(add, R.id.mEtName, "宁波某物流有限公司");
        click((View) add.findViewById(R.id.mTvBank).getParent());
        Intent toBanks = waitForStart(ChooseBankActivity.class);
        returnResult(add, toBanks, pick(ChooseBankActivity.class, toBanks, 0));
        type(add, R.id.mEtOpenBank, "北仑支行");
        type(add, R.id.mEtBankCard, "6222020000005555");
        clickText(this, add, "添加");
        // An add without an area only toasts this prompt.
        waitForToast("请选择开户行所在地区");

        click((View) add.findViewById(R.id.mTvBankAddress).getParent());
        // Each area level starts the next one itself, province to city to district, and each start
        // is caught with waitForStart.
        Intent toProvince = waitForStart(ChooseAreaActivity.class);
        ChooseAreaActivity province = pick(ChooseAreaActivity.class, toProvince, 0);
        assertEquals("选择省", text(province, R.id.mTvTitle));
        Intent toCity = waitForStart(ChooseAreaActivity.class);
        ChooseAreaActivity city = pick(ChooseAreaActivity.class, toCity, 0);
        Intent toDist = waitForStart(ChooseAreaActivity.class);
        ChooseAreaActivity dist = pick(ChooseAreaActivity.class, toDist, 0);
        assertEquals("选择区", text(dist, R.id.mTvTitle));
        // Answers from the innermost level out: district to city and city to province with request
        // code 0, then province to the add screen with request code 1.
        answer(city, 0, dist);
        answer(province, 0, city);
        answer(add, 1, province);
        // The three picks are joined with hyphens.
        assertEquals("浙江省-宁波市-北仑区", text(add, R.id.mTvBankAddress));

        clickText(this, add, "添加");
        waitForToast("添加成功");
        Map<String, Object> saved = driver.cards.get(0);
        assertEquals(2, saved.get("type"));
        assertEquals("110101", saved.get("area_id"));
        assertEquals("宁波市", saved.get("city_name"));
        assertEquals("中国工商银行", saved.get("bank"));
    }

    /** Opens the chooser the screen started, taps one row and answers the finished chooser. */
    private <T extends Activity> T pick(Class<T> type, Intent request, int index) {
        T chooser = start(type, request);
        RecyclerView list = chooser.findViewById(R.id.mLvDisplay);
        // Waits until the list has more rows than the index, so row(list, index) exists.
        waitUntil("choices", () -> rows(list) > index);
        click(row(list, index));
        return chooser;
    }

    /**
     * Hands a chooser's result back by request code: the three area screens' intents differ only
     * in extras, which Robolectric's intent-to-request-code lookup does not compare.
     */
    private void answer(Activity caller, int requestCode, Activity finished) {
        // The chooser must have called finish before its result is read.
        assertTrue(finished.isFinishing());
        // Reflection looks the method up on Activity but still runs the caller's override with the
        // chooser's result code and intent.
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
        // Settles briefly so the caller's handling of the result runs before the next step.
        settle(50);
    }
}
