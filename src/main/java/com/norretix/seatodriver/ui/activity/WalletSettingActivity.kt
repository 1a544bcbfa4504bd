/*
 * Shows a menu of wallet settings that loads no data. Each click handler opens one screen: bank
 * card management, or setting, changing or recovering the withdrawal password. Launcher.start
 * opens this menu from another activity.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.norretix.seatodriver.R
import com.norretix.seatodriver.ui.activity.base.BaseActivity

class WalletSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet_setting
    }

    /**
     * Empty because the screen has no state to set up.
     */
    override fun initViews() {

    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onBankCardManagementClick(v: View) {
        // This screen is opened through its launcher object, while the others are opened with
        // start directly.
        BankCardManagementActivity.launcher.start(mActivity)
    }

    fun onSetWithdrawPasswordClick(v: View) {
        SetWithdrawPasswordActivity.start(mActivity)
    }

    fun onChangeWithdrawPasswordClick(v: View) {
        ChangeWithdrawPasswordActivity.start(mActivity)
    }

    fun onFindWithdrawPasswordClick(v: View) {
        FindWithdrawPasswordActivity.start(mActivity)
    }

    companion object Launcher {
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, WalletSettingActivity::class.java)

            activity.startActivity(intent)
        }
    }

}
