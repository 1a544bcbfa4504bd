/*
 * Withdraws money to a chosen bank card through WithdrawPresenter. The amount field is capped at
 * the cached user's allowWithdrawMoney, and the card comes back from BankCardManagementActivity as
 * request 0. If the user has a withdraw password, a password dialog sends the request. If not,
 * SetWithdrawPasswordActivity runs as request 1, and when it succeeds the withdraw click runs
 * again. The presenter callbacks show the loading dialog and toasts, and a successful withdrawal
 * returns RESULT_OK and finishes.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.BankCardEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.presenter.WithdrawPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.dialog.WithdrawPasswordDialog
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_withdraw.*

/**
 * 提现
 */
class WithdrawActivity : BaseActivity() {

    // Null until request 0 returns a card; onWithdrawClick stops while it is null, which keeps the
    // later selectedCard!! from failing.
    private var selectedCard: BankCardEntity? = null
    private val mWithdrawPresenter by lazy { WithdrawPresenter() }

    // The view is attached at construction, before onCreate; the callbacks use mLoadingDialog only
    // once a request has run, and onDestroy detaches it.
    init {
        mWithdrawPresenter.attachView(object : ViewContracts.WithdrawView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                showToast("提现成功")
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showError(msg: String, errorCode: Int) {
                showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                showToast(result.msg)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }

    override fun initViews() {
        mEtMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Clamps the amount: with a limit of "200.00", typing 250 replaces the text with
            // "200.00". Text that cannot be parsed counts as 0 and is left alone, and nothing is
            // clamped while no user is cached.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.isBlank()) return
                val userEntity = AppManager.getInstance().userEntity ?: return
                if ((s.toString().toDoubleOrNull() ?: 0.0) > userEntity.allowWithdrawMoney.toDouble()) {
                    // setText calls this listener again, but the new value equals the limit, so
                    // the check fails and the calls stop.
                    mEtMoney.setText(userEntity.allowWithdrawMoney)
                }
            }
        })
        mTvMoney.text = AppManager.getInstance().userEntity?.allowWithdrawMoney
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 0 is the card picker opened by onBankCardClick; its result carries the card
        // under "bankCard".
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            selectedCard = data.getSerializableExtra("bankCard") as BankCardEntity
            mTvBankCard.text = selectedCard?.bankCard
        }
        // Request 1 is password setup. Success marks the cached user as having a password, so the
        // retried click opens the password dialog instead of returning to setup. RESULT_OK is
        // passed to the caller at once.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            AppManager.getInstance().userEntity?.run {
                this.isAccountPassword = 1
            }
            // A throwaway View is passed because onWithdrawClick ignores its argument.
            onWithdrawClick(View(mContext))
        }
    }

    fun onBackClick(v: View) = finish()

    fun onBankCardClick(v: View) {
        BankCardManagementActivity.launcher.startForResult(mActivity, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        mWithdrawPresenter.detachView()
    }

    fun onWithdrawClick(v: View) {
        val money = mEtMoney.text.toString().trim()
        // An amount of zero is refused, like an empty one; unparseable text such as "." counts as
        // zero.
        if (money.isBlank() || (money.toDoubleOrNull() ?: 0.0) == 0.0) {
            showToast("请输入提现金额")
            return
        }
        if (selectedCard == null) {
            showToast("请选择银行卡")
            return
        }
        // Only isAccountPassword == 1 opens the dialog; any other value, or no cached user, falls
        // through to the toast and the setup screen.
        AppManager.getInstance().userEntity?.apply {
            if (this.isAccountPassword == 1) {
                WithdrawPasswordDialog(mContext, object : WithdrawPasswordDialog.WithdrawPasswordListener {
                    override fun onPasswordSubmitted(dialog: WithdrawPasswordDialog, pwd: String) {
                        dialog.dismiss()
                        // The amount, card id and password go to the presenter only after the
                        // dialog is dismissed; the outcome arrives through the view callbacks
                        // attached in init.
                        mWithdrawPresenter.withdraw(selectedCard!!.id, money, pwd)
                    }
                }).show()
                return
            }
        }
        showToast("请设置提现密码")
        SetWithdrawPasswordActivity.startForResult(mActivity, 1)
    }

    companion object WithdrawLauncher {
        /**
         * Started for a result: the caller gets RESULT_OK after a successful withdrawal, or as
         * soon as password setup succeeds.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, WithdrawActivity::class.java), requestCode)
        }
    }
}
