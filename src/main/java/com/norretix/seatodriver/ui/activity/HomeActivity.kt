/*
 * Hosts a screen with a left-side drawer holding a menu fragment beside a main content fragment,
 * then loads the user profile and checks for a newer app version. Both presenters get their view
 * callbacks in the constructor, and initViews starts both loads once the fragments are placed. The
 * profile result is stored in AppManager and pushed to both fragments, while a newer server
 * version opens an update dialog. That dialog can hand back an APK path, which onActivityResult
 * uses under request code 0 to launch the package installer once install permission exists. Both
 * presenter views are detached in onDestroy.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.event.CancelOrderEvent
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.UserEntity
import com.norretix.seatodriver.mvp.model.entity.VersionEntity
import com.norretix.seatodriver.mvp.presenter.UserPresenter
import com.norretix.seatodriver.mvp.presenter.VersionPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.dialog.VersionUpdateDialog
import com.norretix.seatodriver.ui.fragment.HomeFragment
import com.norretix.seatodriver.ui.fragment.MenuFragment
import com.norretix.seatodriver.util.FileUriUtil
import com.norretix.seatodriver.util.PermissionUtil
import com.norretix.seatodriver.util.getScreenWidth
import com.norretix.seatodriver.util.showToast
import com.norretix.seatodriver.util.versionNumber
import kotlinx.android.synthetic.main.activity_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {

    /**
     * Lazy single instances, so the presenter callbacks and the fragment transaction in initViews
     * always act on the same fragment objects.
     */
    private val mMenuFragment by lazy { MenuFragment.createFragment() }
    private val mHomeFragment by lazy { HomeFragment.newInstance() }

    private val mGetUserInfoPresenter by lazy { UserPresenter() }
    private val mGetVersionPresenter by lazy { VersionPresenter() }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private var lastBackPressTime = 0L
    /**
     * Set only by the update dialog's onInstallPermissionNeeded callback, and read when request
     * code 0 comes back.
     */
    private var apkPath: String? = null
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private val backPressInterval = 2000

    /**
     * Views are attached while the activity is being constructed, before initViews starts either
     * load, so the callbacks have a target when results arrive.
     */
    init {
        mGetUserInfoPresenter.attachView(object : ViewContracts.UserInfoView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<UserEntity>) {
                // The stored entity is replaced even when data is null, but the fragments are
                // refreshed only for a non-null user.
                AppManager.getInstance().userEntity = result.data
                result.data?.let {
                    mMenuFragment.refreshUserView()
                    mHomeFragment.refreshUserInfo()
                }
            }

            override fun onFailure(result: HttpResultEntity<UserEntity>) {
                this@HomeActivity.showToast(result.msg)
            }

            override fun showError(msg: String, code: Int) {
                this@HomeActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }
        })

        mGetVersionPresenter.attachView(object  : ViewContracts.VersionView {
            override fun showLoading() {
            }

            override fun onSuccess(result: HttpResultEntity<VersionEntity>) {
                result.data?.let {
                    var serverVersion = "1.0.0"
                    // Falls back to "1.0.0" if the package lookup throws.
                    val localVersion = try {
                        val packageInfo = mContext.packageManager.getPackageInfo(
                            mContext.packageName, 0
                        )
                        packageInfo.versionName
                    } catch (e: Exception) {
                        "1.0.0"
                    }
                    try {
                        // A null or empty server version is treated as "1.0.0", so with a local
                        // "1.0.0" no dialog appears.
                        serverVersion = if (it.version.isNullOrEmpty()) "1.0.0" else it.version
                    } catch (e: Exception) {
                    }

                    // Versions are compared as numbers made by versionNumber
                    // For example, "1.2.3" becomes 1002003 and "1.10.0" becomes 1010000. A version
                    // that is not numeric counts as "1.0.0" on either side.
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
                    // Only a strictly newer server version prompts; an equal or older one does
                    // nothing.
                    if (serverVersionNum > localVersionNum) {
                        val dialog = VersionUpdateDialog(mContext, it, object : VersionUpdateDialog.VersionUpdateListener {
                            override fun onInstallPermissionNeeded(path: String?) {
                                this@HomeActivity.apkPath = path
                            }

                            override fun onConfirm(dialog: VersionUpdateDialog) {
                                // The download starts only after both storage permissions are
                                // granted; a denial just shows a toast and leaves the dialog as it
                                // is.
                                PermissionUtil.from(mActivity)
                                    .setPermissions(
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .setCallback(object : PermissionUtil.PermissionCallback {
                                        override fun onGranted() {
                                            dialog.startDownload()
                                        }

                                        override fun onDenied() {
                                            this@HomeActivity.showToast(getString(R.string.no_permission))
                                        }
                                    })
                                    .request()
                            }
                        })
                        dialog.show()
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<VersionEntity>) {
            }

            override fun showError(msg: String, code: Int) {
            }

            override fun hideLoading() {
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun initViews() {
        // The menu takes three quarters of the screen width, dividing first in integers: 1080 px
        // gives 1080 / 4 = 270, then 270 * 3 = 810.
        mLayoutMenu.layoutParams = mLayoutMenu.layoutParams.also {
            it.width = this.getScreenWidth() / 4 * 3
        }

        mLayoutDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

        // Replacing rather than adding keeps one fragment per container, and committing with state
        // loss allowed avoids an exception if the state was already saved.
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.mLayoutMenu, mMenuFragment)
        ft.replace(R.id.mLayoutContent, mHomeFragment)
        ft.commitAllowingStateLoss()

        mGetUserInfoPresenter.loadUserInfo()
        mGetVersionPresenter.loadVersion()
    }

    fun openDrawer() {
        mLayoutDrawer.openDrawer(Gravity.LEFT, true)
    }

    fun closeDrawer() {
        mLayoutDrawer.closeDrawer(Gravity.LEFT, true)
    }

    fun reloadHomeFragment() {
        mHomeFragment.updateIdleTitle()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Below Android O nothing happens here. On O and above, the installer is
                    // launched only if install permission is now granted and an APK path was
                    // recorded.
                    val haveInstallPermission = mContext.packageManager.canRequestPackageInstalls()
                    if (haveInstallPermission) {
                        apkPath?.let {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            intent.setDataAndType(
                                FileUriUtil.getUri(
                                    mContext,
                                    it,
                                ), "application/vnd.android.package-archive"
                            )
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
            // These request codes go straight to the home fragment's onActivityResult instead of
            // the superclass.
            1001, 1002, 1003 -> {
                mHomeFragment.onActivityResult(requestCode, resultCode, data)
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }

        }


    }

    override fun onBackPressed() {
        // A press more than 2000 ms after the last hint shows the hint again and restarts the
        // window. For a first press at time T, a second press at T + 1500 exits, while one at T +
        // 2500 shows the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > backPressInterval) {
            this.showToast("再按一次返回键,可直接退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            // Finishes this activity and the ones below it in the task that share its affinity,
            // then ends the process.
            finishAffinity()
            Process.killProcess(Process.myPid())
            Process.killProcess(Process.myPid())
            Process.killProcess(Process.myTid())
            System.exit(0)
        }
    }

    /**
     * EventBus delivers this on the main thread, so the fragment can update its views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelOrder(event: CancelOrderEvent) {
        mHomeFragment.refreshOngoingOrder(event.orderId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView calls in the constructor, for both presenters.
        mGetUserInfoPresenter.detachView()
        mGetVersionPresenter.detachView()
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity, such as an
         * application or service context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /**
         * Starting from an activity needs no new-task flag, so the new screen joins the caller's
         * task.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }
    }
}
