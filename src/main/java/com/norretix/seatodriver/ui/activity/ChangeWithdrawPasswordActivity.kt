/*
 * Lets the user change a withdrawal password: the current and new values are read from two input
 * fields, blank input is rejected with a toast, and otherwise both values go to the presenter. The
 * presenter reports back through the anonymous view attached in `init`, which shows or dismisses
 * the loading dialog, toasts messages and closes the screen on success. `onDestroy` detaches that
 * view.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.presenter.ChangeWithdrawPasswordPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_change_withdraw_password.*

class ChangeWithdrawPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_change_withdraw_password
    }

    override fun initViews() {

    }

    // Although lazy, this is created during construction because `init` touches it right away.
    private val mChangeWithdrawPasswordPresenter by lazy {
        ChangeWithdrawPasswordPresenter()
    }

    // Attaching in `init` registers the callbacks before any click can reach `onChangeClick` and
    // call `changePassword`.
    init {
        mChangeWithdrawPasswordPresenter.attachView(object : ViewContracts.ChangeWithdrawPasswordView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            // Only success closes the screen; `showError` and `onFailure` just toast, so the
            // fields stay filled for another try.
            override fun onSuccess(result: HttpResultEntity<String>) {
                this@ChangeWithdrawPasswordActivity.showToast("修改成功")
                finish()
            }

            override fun showError(msg: String, code: Int) {
                this@ChangeWithdrawPasswordActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                this@ChangeWithdrawPasswordActivity.showToast(result.msg)
            }

        })
    }

    companion object Launcher {
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, ChangeWithdrawPasswordActivity::class.java)
            activity.startActivity(intent)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onChangeClick(v: View) {
        // Trimming makes input of only spaces count as blank, and the trimmed values are what the
        // presenter receives.
        val password = mEtPassword.text.toString().trim()
        val newPassword = mEtNewPassword.text.toString().trim()
        if (password.isBlank()) {
            this.showToast("请输入提现密码")
            return
        }
        if (newPassword.isBlank()) {
            this.showToast("请输入提现新密码")
            return
        }
        mChangeWithdrawPasswordPresenter.changePassword(
                password,
                newPassword
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the `attachView` call in `init`.
        mChangeWithdrawPasswordPresenter.detachView()
    }
}
