/*
 * onCreate keeps the state bundle and points mContext and mActivity at the activity. It registers
 * the activity with EventBus when its class has a @Subscribe method, then sets the layout and
 * calls initViews. onDestroy dismisses the loading dialog and unregisters, and permission results
 * go on to PermissionUtil.
 */
package com.norretix.seatodriver.ui.activity.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.ui.dialog.LoadingDialog
import com.norretix.seatodriver.util.PermissionUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses supply the layout and initViews, which runs once the layout is set.
 */
abstract class BaseActivity : AppCompatActivity() {
    lateinit var mContext: Context
    lateinit var mActivity: AppCompatActivity
    /**
     * Built on first use. onDestroy touches it too, so it is created there if nothing showed it
     * before.
     */
    val mLoadingDialog: LoadingDialog by lazy { LoadingDialog(this) }
    var savedInstanceState: Bundle? = null

    abstract fun getLayoutId(): Int
    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        mContext = this
        mActivity = this
        // EventBus refuses subscribers without any @Subscribe method.
        if (hasSubscribers()) {
            // Happens before setContentView and initViews, so a sticky event delivered on
            // registration arrives before any views exist.
            EventBus.getDefault().register(this)
        }
        setContentView(getLayoutId())
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoadingDialog.dismiss()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Draws the layout under a transparent status bar.
     */
    fun setImmersiveMode() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun hasSubscribers(): Boolean {
        // Class.getMethods lists public methods, inherited ones included, so only a public
        // @Subscribe method counts.
        return javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }
    }
}
