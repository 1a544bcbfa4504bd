/*
 * Shows a splash screen that, once READ_PHONE_STATE is granted, requests banners and holds the
 * screen for at least 2000 ms, counted from the banner request's showLoading callback. A non-empty
 * banner result leads to NewSplashActivity with the first image. An empty, missing, failed or
 * errored result goes by the stored login instead: HomeActivity when AppManager holds a non-blank
 * token, otherwise the OneKeyLoginManager auth page. A successful one-key auth hands its token to
 * TokenLoginPresenter, whose view callbacks store the login and open HomeActivity. startTime and
 * timer are shared by both delay paths, and onDestroy cancels the timer and detaches both
 * presenters.
 */
package com.norretix.seatodriver.ui.activity

import android.Manifest
import android.os.CountDownTimer
import android.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.google.gson.Gson
import com.norretix.seatodriver.R
import com.norretix.seatodriver.prefs.LoginPrefs
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.BannerEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.LoginEntity
import com.norretix.seatodriver.mvp.presenter.BannerPresenter
import com.norretix.seatodriver.mvp.presenter.TokenLoginPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.LogUtil
import com.norretix.seatodriver.util.PermissionUtil
import com.norretix.seatodriver.util.showToast
import org.json.JSONObject

class SplashActivity : BaseActivity() {
    private val bannerPresenter by lazy { BannerPresenter() }
    private val oneKeyPresenter by lazy { TokenLoginPresenter() }
    /**
     * Both delay paths measure elapsed time from this value. If showLoading never runs, it stays
     * 0, the elapsed time is far above 2000 and the wait is skipped.
     */
    private var startTime: Long = 0
    /**
     * Holds the one pending countdown so onDestroy can cancel it and a delayed navigation does not
     * fire after the activity is gone.
     */
    private var timer: CountDownTimer? = null

    override fun getLayoutId(): Int = R.layout.activity_splash

    /**
     * attachView runs in the constructor, so both lazy presenters are created here at once.
     * mContext and mActivity are read only later, inside the callbacks.
     */
    init {
        bannerPresenter.attachView(object : ViewContracts.BannerListView {
            override fun showLoading() {
                startTime = System.currentTimeMillis()
            }

            // A null or empty data list goes the login route, and otherwise the first banner is
            // preloaded and shown next.
            override fun onSuccess(result: HttpResultEntity<List<BannerEntity>>) {
                val data = result.data
                if (data != null) {
                    if (data.isEmpty()) {
                        checkLoginAndNavigate()
                    } else {
                        val image = data.first().image
                        // Preloading puts the image into Glide's cache before the next screen
                        // receives the same URL.
                        Glide.with(mContext).load(image).preload()
                        navigateAfterDelay(image)
                    }
                } else {
                    checkLoginAndNavigate()
                }
            }

            // Errors and failures fall back to the same login route as an empty list, so a failed
            // banner request still leads somewhere.
            override fun showError(msg: String, code: Int) {
                checkLoginAndNavigate()
            }

            override fun hideLoading() {}

            override fun onFailure(result: HttpResultEntity<List<BannerEntity>>) {
                checkLoginAndNavigate()
            }
        })
        oneKeyPresenter.attachView(object : ViewContracts.TokenLoginView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
                // When data is null nothing happens here: no toast, no navigation, and the auth
                // page stays open.
                if (result.data != null) {
                    showToast("登录成功")
                    // The in-memory login copies token, mobile, name and avatar. The full result
                    // data is saved as JSON under the LoginPrefs key, and commit writes it
                    // synchronously before HomeActivity starts.
                    AppManager.getInstance().loginEntity = LoginEntity(
                        result.data!!.token,
                        result.data!!.mobile,
                        result.data!!.name,
                        result.data!!.avatar
                    )
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                        .putString(LoginPrefs.INSTANCE.loginKey, Gson().toJson(result.data))
                        .commit()
                    HomeActivity.start(mActivity)
                    // finishAffinity closes this activity and the ones below it in the same task,
                    // so Back does not lead to the splash.
                    finishAffinity()
                    // Every exit path after one-key login ends with this OneKeyLoginManager call.
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }

            override fun showError(msg: String, code: Int) {
                showToast(msg)
                finishAffinity()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<LoginEntity>) {
                showToast(result.msg)
                finishAffinity()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }
        })
    }

    override fun initViews() {
        setImmersiveMode()
        // A denial closes the splash. A grant starts the phone pre-fetch and the banner load.
        PermissionUtil.from(mActivity)
            .setPermissions(Manifest.permission.READ_PHONE_STATE)
            .setCallback(object : PermissionUtil.PermissionCallback {
                override fun onGranted() {
                    // OneKeyLoginManager pre-fetches only with no stored login; its result is only
                    // logged.
                    if (AppManager.getInstance().loginEntity == null) {
                        OneKeyLoginManager.getInstance().getPhoneInfo(GetPhoneInfoListener { code, msg ->
                            LogUtil.log("oneKey 预选号 - $code -$msg")
                        })
                    }
                    bannerPresenter.loadBanners("5", 1000)
                }

                override fun onDenied() {
                    finish()
                }
            })
            .request()
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerPresenter.detachView()
        oneKeyPresenter.detachView()
        timer?.cancel()
    }

    // The splash screen stays for at least 2000 ms from the start of the banner request
    private fun navigateAfterDelay(image: String) {
        // Example: a banner response 600 ms after showLoading gives duration 600, so the timer
        // runs 1400 ms, ticking every 100 ms with no effect. A response at 2500 ms navigates at
        // once.
        val duration = System.currentTimeMillis() - startTime
        if (duration > 2000) {
            NewSplashActivity.start(mActivity, image)
            finish()
        } else {
            timer = object : CountDownTimer(2000 - duration, 100) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    NewSplashActivity.start(mActivity, image)
                    finish()
                }
            }
            timer?.start()
        }
    }

    private fun checkLoginAndNavigate() {
        // Uses the same 2000 ms floor as navigateAfterDelay. The login check is repeated inside
        // onFinish, so it reads AppManager's login at the moment the wait ends.
        val duration = System.currentTimeMillis() - startTime
        if (duration > 2000) {
            val entity = AppManager.getInstance().loginEntity
            // A missing entity, or a null, empty or whitespace-only token, counts as logged out.
            if (entity == null || entity.token.isNullOrBlank()) {
                startOneKeyLogin()
            } else {
                HomeActivity.start(mActivity)
                finish()
            }
        } else {
            timer = object : CountDownTimer(2000 - duration, 100) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    val entity = AppManager.getInstance().loginEntity
                    if (entity == null || entity.token.isNullOrBlank()) {
                        startOneKeyLogin()
                    } else {
                        HomeActivity.start(mActivity)
                        finish()
                    }
                }
            }
            timer?.start()
        }
    }

    private fun startOneKeyLogin() {
        // 1000 is the status code treated as success
        OneKeyLoginManager.getInstance().openLoginAuth(false, object : OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(code: Int, msg: String?) {
                // Any status other than 1000 sends the user to the regular LoginActivity instead
                // of the one-key page.
                if (code != 1000) {
                    LoginActivity.start(mActivity)
                    finish()
                }
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, msg: String?) {
                if (code == 1000) {
                    // msg is parsed as JSON and its token field goes to the presenter, whose view
                    // callbacks above finish the navigation. optString returns a default value
                    // instead of throwing if the field is absent.
                    val token = JSONObject(msg).optString("token")
                    oneKeyPresenter.loginWithToken(token)
                } else {
                    // Any other login status closes both the splash and the auth page without
                    // opening another screen.
                    finish()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }
        })
    }
}
