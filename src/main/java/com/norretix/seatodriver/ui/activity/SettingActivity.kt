/*
 * A settings screen that checks for app updates, opens the feedback and about screens, and handles
 * logout. Two presenters are attached in init, and their view callbacks drive the loading dialog,
 * toasts and navigation. They are detached in onDestroy. An update is offered only when the server
 * version ranks higher than the installed one. The dialog can hand back an APK path that
 * onActivityResult later installs. Logout clears the login state and opens the one-key login auth
 * page; a token from that page goes to TokenLoginPresenter, whose success path restores the login
 * and moves to HomeActivity.
 */
package com.norretix.seatodriver.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.google.gson.Gson
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.LoginEntity
import com.norretix.seatodriver.mvp.model.entity.VersionEntity
import com.norretix.seatodriver.mvp.presenter.VersionPresenter
import com.norretix.seatodriver.mvp.presenter.TokenLoginPresenter
import com.norretix.seatodriver.prefs.LoginPrefs
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.dialog.VersionUpdateDialog
import com.norretix.seatodriver.util.FileUriUtil
import com.norretix.seatodriver.util.PermissionUtil
import com.norretix.seatodriver.util.showToast
import com.norretix.seatodriver.util.versionNumber
import org.json.JSONObject

class SettingActivity : BaseActivity() {

    /**
     * Created lazily on first access, which is the attachView call in init.
     */
    private val mGetVersionPresenter: VersionPresenter by lazy { VersionPresenter() }

    private val mOnekeyLoginPresenter: TokenLoginPresenter by lazy { TokenLoginPresenter() }

    /**
     * Stays null until the update dialog reports a path; onActivityResult reads it to build the
     * install intent.
     */
    private var apkPath: String? = null

    init {
        // The callbacks use mContext and mLoadingDialog only when they are invoked, not when the
        // view is attached.
        mGetVersionPresenter.attachView(object : ViewContracts.VersionView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<VersionEntity>) {
                val data = result.data
                if (data != null) {
                    // If the package lookup throws, the installed version is treated as "1.0.0".
                    val localVersion: String = try {
                        mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionName
                    } catch (e: Exception) {
                        "1.0.0"
                    }
                    val serverVersion: String = try {
                        // A null or empty server version also becomes "1.0.0".
                        if (data.version.isNullOrEmpty()) "1.0.0" else data.version
                    } catch (e: Exception) {
                        "1.0.0"
                    }
                    // Versions are compared as the numbers versionNumber makes, so "2.0" ranks
                    // above "1.9.9". Any parse failure falls back to the value "1.0.0" gives.
                    val localVersionNum = try {
                        localVersion.versionNumber()
                    } catch (e: Exception) {
                        "1.0.0".versionNumber()
                    }

                    val serverVersionNum = try {
                        serverVersion.versionNumber()
                    } catch (e: Exception) {
                        "1.0.0".versionNumber()
                    }

                    // The comparison is strict, so equal versions such as a local "1.2.0" and a
                    // server "1.2.0" show the up-to-date toast and no dialog.
                    if (serverVersionNum > localVersionNum) {
                        VersionUpdateDialog(mContext, data, object : VersionUpdateDialog.VersionUpdateListener {
                            override fun onConfirm(dialog: VersionUpdateDialog) {
                                // Both storage permissions are requested before downloading; if
                                // they are denied, a toast is shown and no download starts.
                                PermissionUtil.from(mActivity)
                                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .setCallback(object : PermissionUtil.PermissionCallback {
                                            override fun onGranted() {
                                                dialog.startDownload()
                                            }

                                            override fun onDenied() {
                                                this@SettingActivity.showToast(this@SettingActivity.getString(R.string.no_permission))
                                            }
                                        })
                                        .request()
                            }

                            // Only stores the path; the install happens later in onActivityResult
                            // once install permission can be checked.
                            override fun onInstallPermissionNeeded(path: String?) {
                                apkPath = path
                            }
                        }).show()
                    } else {
                        mContext.showToast("已是最新版本")
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<VersionEntity>) {
                mContext.showToast(result.msg)
            }

            override fun showError(msg: String, code: Int) {
                mContext.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }
        })


        mOnekeyLoginPresenter.attachView(object : ViewContracts.TokenLoginView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            // Acts only when data is non-null; with null data, this callback does nothing.
            override fun onSuccess(result: HttpResultEntity<LoginEntity>) {
                if (result.data != null) {
                    this@SettingActivity.showToast("登录成功")
                    //将登录的token信息保存到APP运行上下文
                    AppManager.getInstance().loginEntity = LoginEntity(result.data!!.token, result.data!!.mobile, result.data!!.name, result.data!!.avatar)
                    //将登录信息以JSON形式存储在SharedPreferences当中
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(LoginPrefs.INSTANCE.loginKey, Gson().toJson(result.data)).commit()
                    // The activities in this task are cleared first, then HomeActivity is started
                    // from mActivity, and then the SDK auth page is closed.
                    finishAffinity()
                    HomeActivity.start(mActivity)
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }

            // A failure tears down the task and the auth page the same way as success, but opens
            // no new screen.
            override fun onFailure(result: HttpResultEntity<LoginEntity>) {
                this@SettingActivity.showToast(result.msg)
                finishAffinity()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }

            // Errors take the same teardown path as a failure.
            override fun showError(msg: String, code: Int) {
                this@SettingActivity.showToast(msg)
                finishAffinity()
                OneKeyLoginManager.getInstance().finishAuthActivity()
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }
        })

    }

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews() {

    }

    /**
     * Handles only request code 0, and only on API 26 and above, where canRequestPackageInstalls
     * exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val haveInstallPermission = mContext.getPackageManager().canRequestPackageInstalls()
            if (haveInstallPermission) {////有权限，开始安装应用程序
                val path = apkPath
                // With no stored path, the result is ignored.
                if (path != null) {
                    //将下载下来的文件动态获取权限（Content类型）
                    val install = Intent(Intent.ACTION_VIEW)
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The installer needs read access to the content Uri that FileUriUtil returns
                    // for the APK path.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    install.setDataAndType(FileUriUtil.getUri(mContext, path), "application/vnd.android.package-archive")
                    mContext.startActivity(install)
                }
            }
        }
    }

    /**
     * 在线升级
     */
    fun onOnlineUpgradeClick(v: View) {
        // The presenter reports through the VersionView callbacks attached in init.
        mGetVersionPresenter.loadVersion()
    }

    /**
     * 意见反馈
     */
    fun onFeedbackClick(v: View) {
        FeedBackActivity.start(mActivity)
    }

    /**
     * 关于我们
     */
    fun onAboutUsClick(v: View) {
        AboutUsActivity.start(mActivity)
    }

    /**
     * 退出登录
     */
    fun onExitClick(v: View) {
        // Logout clears both in-memory entities and removes the stored login JSON; commit writes
        // synchronously, before the auth page opens.
        AppManager.getInstance().loginEntity = null
        AppManager.getInstance().userEntity = null
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(LoginPrefs.INSTANCE.loginKey).commit()
        startOneKeyLogin()
    }

    /**
     * 返回
     */
    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both presenters are detached here, matching the attachView calls in init.
        mGetVersionPresenter.detachView()
        mOnekeyLoginPresenter.detachView()
    }

    /**
     * 开始一键登录
     */
    private fun startOneKeyLogin() {
        //拉取授权页
        OneKeyLoginManager.getInstance().openLoginAuth(false, object : OpenLoginAuthListener {
            // Any status other than 1000 when opening the auth page falls back to LoginActivity
            // and clears this task.
            override fun getOpenLoginAuthStatus(code: Int, result: String) {
                if (code != 1000) {
                    LoginActivity.start(mActivity)
                    finishAffinity()
                }
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String) {
                // On 1000, the result string is parsed as JSON, and its token field is sent to the
                // server through the TokenLoginPresenter callbacks.
                if (code == 1000) {
                    val obj = JSONObject(result)
                    mOnekeyLoginPresenter.loginWithToken(obj.optString("token"))
                } else {
                    // Any other login status clears this task and closes the auth page without
                    // opening a screen.
                    finishAffinity()
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            }
        })
    }

    companion object {

        /**
         * Starts SettingActivity from the given activity with a plain explicit intent and no
         * extras.
         */
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, SettingActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
