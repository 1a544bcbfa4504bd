/*
 * Shows the image passed in the intent alongside a five-second countdown, then routes the user. If
 * a stored login token exists, it opens HomeActivity. Otherwise it opens the one-key login
 * authorization page and exchanges its token through TokenLoginPresenter. The resulting login is
 * saved to AppManager and to default shared preferences before HomeActivity opens. If the auth
 * page fails to open, it falls back to LoginActivity; a later failure closes both the splash and
 * the auth page. onDestroy cancels the timer and detaches the presenter.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.google.gson.Gson
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.LoginEntity
import com.norretix.seatodriver.mvp.presenter.TokenLoginPresenter
import com.norretix.seatodriver.prefs.LoginPrefs
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_new_splash.*
import org.json.JSONObject

class NewSplashActivity : BaseActivity() {

  companion object {
    fun start(activity: AppCompatActivity, image: String) {
      activity.startActivity(
          Intent(activity, NewSplashActivity::class.java)
              .putExtra("image", image)
      )
    }
  }

  /**
   * Read lazily because the intent is only available once the activity exists; the value is null
   * if the extra was never set.
   */
  private val mImage by lazy { intent.getStringExtra("image") }

  /**
   * The timer runs 5000 ms in total and ticks every 1000 ms.
   */
  private val countDownTimer = object : CountDownTimer(5000, 1000) {

    override fun onFinish() {
      val loginEntity = AppManager.getInstance().loginEntity
      // isNullOrBlank covers both a missing stored login and a blank token.
      if (loginEntity?.token.isNullOrBlank()) {
        requestAuthorization()
      } else {
        HomeActivity.start(mActivity)
        finish()
      }
    }

    override fun onTick(millisUntilFinished: Long) {
      // Integer division turns milliseconds into whole seconds, so 3600 ms shows 3.
      mTvTimer.text = "倒计时${millisUntilFinished / 1000}秒"
    }

  }

  private val mOnekeyLoginPresenter by lazy { TokenLoginPresenter() }

  init {
    mOnekeyLoginPresenter.attachView(object : ViewContracts.TokenLoginView {
      override fun showLoading() {
        mLoadingDialog.show()
      }

      override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
        result.getData()?.let {
          this@NewSplashActivity.showToast("登录成功")
          // Only token, mobile, name and avatar are kept in memory, while the whole entity is
          // serialized to preferences below.
          AppManager.getInstance().loginEntity = LoginEntity(
              it.token,
              it.mobile,
              it.name,
              it.avatar
          )
          PreferenceManager.getDefaultSharedPreferences(mContext)
              .edit()
              .putString(LoginPrefs.INSTANCE.loginKey, Gson().toJson(it))
              .commit()
          HomeActivity.start(mActivity)
          // Clears the splash and any activities below it in the task, then closes the SDK's auth
          // page.
          finishAffinity()
          OneKeyLoginManager.getInstance().finishAuthActivity()
        }
      }

      override fun showError(msg: String, code: Int) {
        this@NewSplashActivity.showToast(msg)
        finish()
        OneKeyLoginManager.getInstance().finishAuthActivity()
      }

      override fun hideLoading() {
        mLoadingDialog.dismiss()
      }

      override fun onFailure(result: HttpResultEntity<LoginEntity>) {
        this@NewSplashActivity.showToast(result.getMsg())
        finish()
        OneKeyLoginManager.getInstance().finishAuthActivity()
      }

    })
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_new_splash
  }

  override fun initViews() {
    setImmersiveMode()
    // Glide loads the image from the intent extra into mIvImage.
    Glide.with(mContext).load(mImage).into(mIvImage)
    countDownTimer.start()
  }

  override fun onDestroy() {
    super.onDestroy()
    mOnekeyLoginPresenter.detachView()
    // Cancelling keeps onFinish from firing and navigating after the activity is gone.
    countDownTimer.cancel()
  }

  private fun requestAuthorization() {
    OneKeyLoginManager.getInstance().openLoginAuth(false,
        OpenLoginAuthListener { code, result ->
          if (code != 1000) {
            // If the auth page reports any code other than 1000, the user is sent to the regular
            // LoginActivity instead.
            LoginActivity.start(mActivity)
            finish()
          }
        }, OneKeyLoginListener { code, result ->
      if (code == 1000) {
        // The SDK result is parsed as JSON, and its token field is sent to the server to log in.
        val token = JSONObject(result).optString("token")
        mOnekeyLoginPresenter.loginWithToken(token)
      } else {
        // Otherwise the splash and the auth page both close without logging in.
        finish()
        OneKeyLoginManager.getInstance().finishAuthActivity()
      }
    })
  }

}
