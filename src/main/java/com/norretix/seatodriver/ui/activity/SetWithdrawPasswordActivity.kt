/*
 * Collects a withdrawal password and submits it through SetWithdrawPasswordPresenter, with a
 * loading dialog shown around the request. On success, the cached user entity from AppManager is
 * marked as having a withdrawal password, RESULT_OK is set and the screen closes, so callers using
 * startForResult can check the result code. Failures only show a toast and leave the screen open.
 * The presenter is attached in init and detached in onDestroy.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.presenter.SetWithdrawPasswordPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_set_withdraw_password.*

/**
 * 设置提现密码界面
 */

class SetWithdrawPasswordActivity : BaseActivity() {

    private val mSetWithdrawPasswordPresenter by lazy { SetWithdrawPasswordPresenter() }

    init {
        // The presenter reports through SetWithdrawPasswordView, whose result carries a String.
        mSetWithdrawPasswordPresenter.attachView(object : ViewContracts.SetWithdrawPasswordView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                this@SetWithdrawPasswordActivity.showToast("设置成功")
                AppManager.getInstance().userEntity?.apply {
                    // Updates the in-memory user so that other screens see the password as set
                    // without reloading the user. Nothing happens if no user entity is cached.
                    isAccountPassword = 1
                }
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                this@SetWithdrawPasswordActivity.showToast(result.msg)
            }

            override fun showError(msg: String, code: Int) {
                this@SetWithdrawPasswordActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

        })
    }

    override fun getLayoutId() = R.layout.activity_set_withdraw_password

    override fun initViews() {
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSetWithdrawPasswordPresenter.detachView()
    }

    fun onSetClick(v: View) {
        val password = mEtPassword.text.toString().trim()
        // Trimmed input that is empty or only whitespace is rejected before any request is made.
        if (password.isBlank()) {
            this.showToast("请输入提现密码")
            return
        }
        // The entered password goes to the presenter's setPassword; onSuccess above then closes
        // the screen.
        mSetWithdrawPasswordPresenter.setPassword(password)
    }

    companion object SetWithdrawLauncher {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, SetWithdrawPasswordActivity::class.java))
        }

        /**
         * Use this variant when the caller must know the password was set: the caller receives
         * RESULT_OK with requestCode in onActivityResult.
         */
        fun startForResult(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SetWithdrawPasswordActivity::class.java),
                    requestCode)
        }
    }
}
