/*
 * Runs the login screen, where a phone number and an SMS code are checked through two presenters.
 * A tap on the code button calls sendCodePresenter, and its success callback starts a one-second
 * countdown that blocks further sends. A tap on the login button validates the fields and calls
 * loginPresenter; on success the login data is kept in AppManager and saved as JSON in the default
 * preferences, then HomeActivity opens. When started in re-login mode, initViews first clears that
 * stored login. Both presenters get their view callbacks in init and are detached, with the timer
 * cancelled, in onDestroy.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.google.gson.Gson
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.manager.HttpManager
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.LoginEntity
import com.norretix.seatodriver.mvp.presenter.LoginPresenter
import com.norretix.seatodriver.mvp.presenter.SmsCodePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.prefs.LoginPrefs
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_login.*
import java.util.Timer
import java.util.TimerTask

/**
 * @className: LoginActivity
 * @description: 登录界面.
 */
class LoginActivity : BaseActivity() {
    /**
     * Only startReLogin puts this extra, so a launch through start reads the default false.
     */
    private val isReLogin: Boolean by lazy {
        intent.getBooleanExtra("isReLogin", false)
    }
    private val sendCodePresenter: SmsCodePresenter by lazy {
        SmsCodePresenter()
    }
    private val loginPresenter: LoginPresenter by lazy {
        LoginPresenter()
    }
    /**
     * 60 means no countdown is running; onCodeClick checks for it together with a null codeTimer.
     */
    private var countdownSeconds = 60
    /**
     * Non-null only between a successful send and the tick that brings countdownSeconds to 0.
     */
    private var codeTimer: Timer? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViews() {
        if (isReLogin) {
            showToast("登录已失效,请重新登录")
            AppManager.getInstance().loginEntity = null
            // commit() writes synchronously, so the saved login is gone before the user can act on
            // this screen.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(LoginPrefs.INSTANCE.loginKey).commit()
        }
        mTvCode.text = "获取验证码"
        // The terms box starts checked, so login passes the terms check unless the user unchecks
        // it with onTermClick.
        mIvTerm.isSelected = true
        // Indices 11 to 17 (end exclusive) cover the six characters inside the double angle
        // brackets, not the brackets themselves.
        val spanText = SpannableString("已经认真阅读并同意<<云途服务条款>>")
        spanText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.orange)),
                11,
                17,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                WebActivity.start(mActivity, HttpManager.getInstance().getArticleInfoUrl("1"))
            }
        }, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvTerm.text = spanText
        mTvTerm.setLinkTextColor(ContextCompat.getColor(mContext, R.color.orange))
        // A transparent highlight keeps the tapped link from showing a coloured background.
        mTvTerm.highlightColor = ContextCompat.getColor(mContext, R.color.transparent)
        mTvTerm.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroy() {
        super.onDestroy()
        sendCodePresenter.detachView()
        loginPresenter.detachView()
        // Cancelling stops pending ticks from updating views after the activity is destroyed.
        codeTimer?.cancel()
        codeTimer?.purge()
    }

    fun onCodeClick(v: View) {
        // codeTimer is set only while a countdown runs, so taps during the countdown, its first
        // second included, send nothing; the countdown resets it when it reaches 0.
        if (countdownSeconds == 60 && codeTimer == null) {
            val mobile = mEtMobile.text.toString().trim()
            if (mobile.isBlank()) {
                showToast("请输入手机号码")
                return
            }
            // The countdown does not start here, only in the success callback, so a failed send
            // can be retried at once.
            sendCodePresenter.sendSmsCode(mobile)
        }
    }

    fun onTermClick(v: View) {
        mIvTerm.isSelected = !mIvTerm.isSelected
    }

    /**
     * The checks run in order (mobile, then code, then terms), and only the first failing one
     * shows a toast.
     */
    fun onLoginClick(v: View) {
        val mobile = mEtMobile.text.toString().trim()
        val code = mEtVerificationCode.text.toString().trim()
        when {
            mobile.isBlank() -> {
                showToast("请输入手机号码")
                return
            }
            code.isBlank() -> {
                showToast("请输入验证码")
                return
            }
            !mIvTerm.isSelected -> {
                showToast("请先阅读并同意服务条款")
                return
            }
            else -> loginPresenter.login(mobile, code)
        }
    }

    /**
     * The first tick comes after 1 s, then one every second, so ticks 1 to 59 show 59 down to 1
     * and tick 60 resets the button.
     */
    private fun startCountdown() {
        codeTimer = Timer()
        codeTimer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the counter and the label are
                // changed on the UI thread.
                runOnUiThread {
                    countdownSeconds--
                    if (countdownSeconds == 0) {
                        // Cancelling here stops ticks; a new Timer is made on the next
                        // successful send.
                        codeTimer!!.cancel()
                        codeTimer = null
                        countdownSeconds = 60
                        mTvCode.text = "重新获取"
                    } else {
                        // %02d pads single digits, so 5 shows as "05".
                        mTvCode.text = "重新获取 ${String.format("%02d", countdownSeconds)}″"
                    }
                }
            }
        }, 1000, 1000)
    }

    /**
     * Runs while the activity is being constructed, so both presenters have their views before any
     * click can start a request.
     */
    init {
        sendCodePresenter.attachView(object : ViewContracts.SmsCodeView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            // Error and failure callbacks leave countdownSeconds at 60 and codeTimer null, so the
            // code button stays active.
            override fun onSuccess(result: HttpResultEntity<String>) {
                showToast("发送成功")
                startCountdown()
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
        loginPresenter.attachView(object : ViewContracts.LoginView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
                showToast("登录成功")
                // The login data is kept in memory and also saved as JSON under loginKey, the same
                // key that re-login mode removes.
                AppManager.getInstance().loginEntity = result.data?.copy()
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .edit()
                        .putString(LoginPrefs.INSTANCE.loginKey, Gson().toJson(result.data))
                        .commit()
                HomeActivity.start(mActivity)
                // Finishing removes the login screen, so going back from HomeActivity does not
                // return here.
                finish()
            }

            override fun showError(msg: String, errorCode: Int) {
                showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<LoginEntity>) {
                showToast(result.msg)
            }
        })
    }

    companion object LoginLauncher {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK allows a start from a Context that is not an Activity, and the
         * extra makes initViews clear the stored login.
         */
        fun startReLogin(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("isReLogin", true))
        }
    }
}
