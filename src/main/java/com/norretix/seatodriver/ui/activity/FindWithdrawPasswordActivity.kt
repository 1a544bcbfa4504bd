/*
 * Resets the withdrawal password in three calls. Sending a code starts a countdown, submit checks
 * the fields and asks the server to verify the code, and only a verified code leads to the new
 * password being submitted, after which the screen closes. Each presenter is attached at
 * construction and detached in onDestroy; all three share mLoadingDialog and show server messages
 * as toasts.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.presenter.SendCodePresenter
import com.norretix.seato.presenter.PasswordPresenter
import com.norretix.seato.presenter.VerifyCodePresenter
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_find_withdraw_password.*
import java.util.Timer
import java.util.TimerTask

/**
 * 找回提现密码: a code sent to the account's phone is checked, then the new password is set.
 */
class FindWithdrawPasswordActivity : BaseActivity() {

    /**
     * The init block below forces these lazy delegates at once, so all three presenters exist as
     * soon as the activity is constructed.
     */
    private val mSendCodePresenter by lazy { SendCodePresenter() }
    private val mVerifyCodePresenter by lazy { VerifyCodePresenter() }
    private val mPasswordPresenter by lazy { PasswordPresenter() }

    private var timer: Timer? = null
    /**
     * 60 marks an idle button; during a countdown the value runs from 59 down to 1.
     */
    private var countdown = 60
    /**
     * Carries the typed password from submit until the verify callback sends it.
     */
    private var newPassword = ""

    /**
     * Runs before onCreate. The callbacks touch mLoadingDialog and views only when they fire.
     */
    init {
        mSendCodePresenter.attachView(object : ViewContracts.SendCodeView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                this@FindWithdrawPasswordActivity.showToast("发送成功")
                // Only a successful send starts the countdown. A failed one leaves countdown at
                // 60, so the button still sends.
                startCountdown()
            }

            override fun showError(msg: String, code: Int) {
                this@FindWithdrawPasswordActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                this@FindWithdrawPasswordActivity.showToast(result.msg)
            }
        })

        mVerifyCodePresenter.attachView(object : ViewContracts.VerifyCodeView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            // The code is accepted, so the new password can be set
            override fun onSuccess(result: HttpResultEntity<String>) {
                // Sends the password stored at submit time, not whatever the field holds now.
                mPasswordPresenter.submitPassword(newPassword)
            }

            override fun showError(msg: String, code: Int) {
                this@FindWithdrawPasswordActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                this@FindWithdrawPasswordActivity.showToast(result.msg)
            }
        })

        mPasswordPresenter.attachView(object : ViewContracts.PasswordView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                this@FindWithdrawPasswordActivity.showToast("设置成功")
                finish()
            }

            override fun showError(msg: String, code: Int) {
                this@FindWithdrawPasswordActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                this@FindWithdrawPasswordActivity.showToast(result.msg)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_find_withdraw_password
    }

    override fun initViews() {
        mTvCode.text = "获取验证码"
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCodeClick(v: View) {
        // Only request a new code when no countdown is running
        if (countdown == 60) {
            mSendCodePresenter.sendCode()
        }
    }

    fun onSubmitClick(v: View) {
        // Trimming first means a field holding only spaces counts as blank.
        val code = mEtCode.text.toString().trim()
        val password = mEtPassword.text.toString().trim()
        // Checked in order: an empty code is reported before an empty password, and the else
        // branch verifies only when both are filled.
        val msg = when {
            code.isBlank() -> "请输入验证码"
            password.isBlank() -> "请输入新提现密码"
            else -> {
                newPassword = password
                mVerifyCodePresenter.verifyCode(code)
                // Returns from onSubmitClick, so no toast follows a request.
                return
            }
        }
        this.showToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks once the screen is gone.
        timer?.cancel()
        mSendCodePresenter.detachView()
        mVerifyCodePresenter.detachView()
        mPasswordPresenter.detachView()
    }

    private fun startCountdown() {
        timer = Timer()
        // The first tick comes after 1 s, then one every 1 s at a fixed rate. Trace: 60 becomes 59
        // and shows 重新获取 59″, and so on; 1 becomes 0, which cancels the timer, resets to 60 and
        // shows 重新获取, about 60 s after the send.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // The timer thread only posts. countdown and the label change on the main thread,
                // where onCodeClick also reads countdown.
                runOnUiThread {
                    countdown--

                    if (countdown == 0) {
                        timer!!.cancel()
                        countdown = 60
                        mTvCode.text = "重新获取"
                    } else {
                        // %02d pads single digits, so 5 shows as 05.
                        mTvCode.text = "重新获取 ${String.format("%02d", countdown)}″"
                    }
                }
            }
        }, 1000, 1000)
    }

    companion object Launcher {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, FindWithdrawPasswordActivity::class.java))
        }
    }
}
