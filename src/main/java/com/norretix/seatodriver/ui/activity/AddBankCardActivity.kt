/*
 * Collects bank card details for a personal or a company account and submits them through three
 * presenters, whose view callbacks are attached once at construction and detached in onDestroy.
 * The bank and the branch area come back from picker screens through onActivityResult. A personal
 * account first requests an SMS code, which stores the returned entity and starts a 60-second
 * countdown. On submit, the code check runs first, and its success callback is what adds the card.
 * A company account adds the card directly. A successful add returns RESULT_OK to the launcher and
 * closes the screen.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.AddBankCardCodeEntity
import com.norretix.seatodriver.mvp.model.entity.AddBankCardEntity
import com.norretix.seatodriver.mvp.model.entity.AreaEntity
import com.norretix.seatodriver.mvp.model.entity.BankEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.presenter.AddBankCardCheckCodePresenter
import com.norretix.seatodriver.mvp.presenter.AddBankCardCodePresenter
import com.norretix.seatodriver.mvp.presenter.AddBankCardPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_add_bank_card.*
import java.util.Timer
import java.util.TimerTask

/**
 * 银行卡添加页面
 */
class AddBankCardActivity : BaseActivity() {

    companion object {
        /**
         * Started for result, so the caller's onActivityResult receives RESULT_OK with the given
         * requestCode once a card is added.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            val intent = Intent(activity, AddBankCardActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Set only by the request-0 branch of onActivityResult and never reset to null; both click
     * handlers check it before using its id.
     */
    private var selectedBank: BankEntity? = null
    /**
     * Required only for company accounts; when it is still null, an empty string is sent as the
     * area id.
     */
    private var selectedArea: AreaEntity? = null

    private var timer: Timer? = null
    /**
     * Filled by a successful code request; its sn goes with the typed code to the check, and being
     * non-null is how onAddClick knows a code was sent.
     */
    private var addBankCardCodeEntity: AddBankCardCodeEntity? = null

    private val mAddBankCardPresenter: AddBankCardPresenter by lazy { AddBankCardPresenter() }

    private val mAddBankCardCodePresenter: AddBankCardCodePresenter by lazy { AddBankCardCodePresenter() }

    private val mAddBankCardCheckCodePresenter: AddBankCardCheckCodePresenter by lazy { AddBankCardCheckCodePresenter() }

    /**
     * 60 means no countdown is running: onCodeClick sends only at 60, and the timer puts it back
     * to 60 when it reaches 0.
     */
    private var countdown = 60

    init {
        mAddBankCardPresenter.attachView(object : ViewContracts.AddBankCardView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<AddBankCardEntity>) {
                this@AddBankCardActivity.showToast("添加成功")
                // Lets the launcher distinguish a real addition from the user backing out, which
                // leaves the default result.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showError(msg: String, errorCode: Int) {
                this@AddBankCardActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<AddBankCardEntity>) {
                this@AddBankCardActivity.showToast(result.msg)
            }
        })

        mAddBankCardCodePresenter.attachView(object : ViewContracts.AddBankCardCodeView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<AddBankCardCodeEntity>) {
                this@AddBankCardActivity.showToast("发送成功")
                // Stored before the countdown starts so onAddClick can pass the personal-account
                // checks.
                addBankCardCodeEntity = result.data
                startCountdown()
            }

            override fun showError(msg: String, errorCode: Int) {
                this@AddBankCardActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<AddBankCardCodeEntity>) {
                this@AddBankCardActivity.showToast(result.msg)
            }
        })

        mAddBankCardCheckCodePresenter.attachView(object : ViewContracts.AddBankCardCheckCodeView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            // The code was verified, so the card can now be added
            override fun onSuccess(result: HttpResultEntity<String>) {
                // Fields are read again when the check answers, so the add sends what the inputs
                // hold at that moment, with type derived as in onAddClick.
                val name = mEtName.text.toString().trim()
                val idCard = mEtIdCard.text.toString().trim()
                val openBank = mEtOpenBank.text.toString().trim()
                val bankCard = mEtBankCard.text.toString().trim()
                val type = if (mLayoutPersonal.isSelected) 1 else 2
                // The assertion holds because onAddClick reaches checkCode only after selectedBank
                // passed its null check.
                selectedBank!!.let {
                    selectedArea?.let { area ->
                        mAddBankCardPresenter.addBankCard(name, idCard, it.name, openBank, bankCard, type, it.id, area.id)
                    } ?: mAddBankCardPresenter.addBankCard(name, idCard, it.name, openBank, bankCard, type, it.id, "")
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                this@AddBankCardActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                this@AddBankCardActivity.showToast(result.msg)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_bank_card
    }

    override fun initViews() {
        // Simulates a tap on the personal option so the screen opens in personal mode.
        mLayoutPersonal.performClick()

        mTvCode.text = "获取验证码"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes match those passed by onChooseBankClick (0) and onChooseAddressClick (1);
        // a cancelled pick keeps the earlier selection.
        when (requestCode) {
            0 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    selectedBank = data.getSerializableExtra("bank") as BankEntity
                    mTvBank.text = selectedBank?.name
                }
            }
            1 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    val province = data.getSerializableExtra("province") as AreaEntity
                    val city = data.getSerializableExtra("city") as AreaEntity
                    // Only the district is kept for submission; province and city appear only in
                    // the label, e.g. "P-C-D".
                    selectedArea = data.getSerializableExtra("dist") as AreaEntity

                    mTvBankAddress.text = StringBuilder().append(province.name).append('-').append(city.name).append('-').append(selectedArea?.name).toString()
                }
            }
        }
    }

    /**
     * Personal mode shows the ID card, mobile and code rows; company mode hides all three,
     * matching the checks in onAddClick.
     */
    fun onPersonalClick(@Suppress("UNUSED_PARAMETER") v: View) {
        mLayoutPersonal.isSelected = true
        mLayoutCompany.isSelected = false

        mEtName.hint = "请输入姓名"

        mLayoutIdCard.visibility = View.VISIBLE
        mLayoutMobile.visibility = View.VISIBLE
        mLayoutCode.visibility = View.VISIBLE
    }

    fun onCompanyClick(@Suppress("UNUSED_PARAMETER") v: View) {
        mLayoutPersonal.isSelected = false
        mLayoutCompany.isSelected = true

        mEtName.hint = "请输入企业名称"

        mLayoutIdCard.visibility = View.GONE
        mLayoutMobile.visibility = View.GONE
        mLayoutCode.visibility = View.GONE
    }

    fun onChooseBankClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // Request code 0 is routed to the bank branch of onActivityResult.
        ChooseBankActivity.start(mActivity, 0)
    }

    fun onChooseAddressClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // Request code 1 is routed to the area branch of onActivityResult.
        ChooseAreaActivity.startForProvince(mActivity, 1, false, 1)
    }

    fun onCodeClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // Only request a new code when no countdown is running
        if (countdown == 60) {
            val name = mEtName.text.toString().trim()
            val idCard = mEtIdCard.text.toString().trim()
            val bankCard = mEtBankCard.text.toString().trim()
            val mobile = mEtMobile.text.toString().trim()

            // The checks run in order and only the first missing field is reported; the else
            // branch sends the request and returns so no toast is shown.
            val msg = when {
                name.isBlank() -> "请输入姓名"
                idCard.isBlank() -> "请输入身份证号"
                selectedBank == null -> "请选择银行"
                bankCard.isBlank() -> "请输入银行卡号"
                mobile.isBlank() -> "请输入手机号码"
                else -> {
                    mAddBankCardCodePresenter.requestBankCardCode(selectedBank!!.id, bankCard, name, idCard, mobile)
                    return
                }
            }

            this.showToast(msg)
        }
    }

    fun onBackClick(@Suppress("UNUSED_PARAMETER") v: View) {
        finish()
    }

    fun onAddClick(@Suppress("UNUSED_PARAMETER") v: View) {
        val name = mEtName.text.toString().trim()
        val idCard = mEtIdCard.text.toString().trim()
        val openBank = mEtOpenBank.text.toString().trim()
        val bankCard = mEtBankCard.text.toString().trim()
        val code = mEtCode.text.toString().trim()

        // 1 = personal account, 2 = company account
        val type = if (mLayoutPersonal.isSelected) 1 else 2

        val msg = when {
            // Company mode hides the ID card row, so the ID number is demanded only for personal
            // accounts.
            name.isBlank() -> if (mLayoutPersonal.isSelected) "请输入姓名" else "请输入企业名称"
            (mLayoutPersonal.isSelected) && idCard.isBlank() -> "请输入身份证号"
            selectedBank == null -> "请选择银行"
            openBank.isBlank() -> "请输入开户行名称"
            // Area is mandatory only for company accounts; personal accounts may submit with an
            // empty area id.
            selectedArea == null && mLayoutCompany.isSelected -> "请选择开户行所在地区"
            bankCard.isBlank() -> "请输入银行卡号"
            // A code must have been sent before a typed code is accepted, because the check needs
            // the stored sn.
            mLayoutPersonal.isSelected && addBankCardCodeEntity == null -> "请发送验证码"
            mLayoutPersonal.isSelected && code.isBlank() -> "请输入验证码"
            else -> {
                // Personal accounts verify the code first; the card is added once it is confirmed
                if (mLayoutPersonal.isSelected) {
                    // The card is added only from this presenter's onSuccess, so a wrong code
                    // never reaches addBankCard.
                    mAddBankCardCheckCodePresenter.checkCode(addBankCardCodeEntity!!.sn, code)
                } else {
                    selectedBank!!.let {
                        selectedArea?.let { area ->
                            mAddBankCardPresenter.addBankCard(name, idCard, it.name, openBank, bankCard, type, it.id, area.id)
                        } ?: mAddBankCardPresenter.addBankCard(name, idCard, it.name, openBank, bankCard, type, it.id, "")
                    }
                }
                return
            }
        }

        this.showToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        mAddBankCardPresenter.detachView()
        mAddBankCardCodePresenter.detachView()
        mAddBankCardCheckCodePresenter.detachView()
        // Stops further ticks, which would otherwise keep updating mTvCode after the screen is
        // gone.
        timer?.cancel()
    }

    private fun startCountdown() {
        // A new timer is created after each successful send; the countdown guard in onCodeClick
        // prevents a second one while this runs.
        timer = Timer()
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs on a background thread; posting to the UI thread keeps the
                // countdown field and the view changes on the main thread.
                runOnUiThread {
                    countdown--

                    if (countdown == 0) {
                        timer!!.cancel()
                        countdown = 60
                        mTvCode.text = "重新获取"
                    } else {
                        // %02d pads single digits, so 5 is shown as "05".
                        mTvCode.text = "重新获取 ${String.format("%02d", countdown)}″"
                    }
                }
            }
        }, 1000, 1000)
    }
}
