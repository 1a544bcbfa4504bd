/*
 * Builds the side-drawer menu shown inside HomeActivity and wires its rows, switches and buttons
 * to navigation, server requests and logout. The navigation rows start an activity and close the
 * drawer. The go-home and dispatch switches send a setOperation request, and each one first
 * records which switch sent it so a failed request can flip that switch back. refreshUserView
 * fills the avatar, phone number and switch states from the user cached in AppManager, and raises
 * the updating flag during the fill so the switch listeners stay quiet. Both presenters get their
 * callbacks when the fragment is constructed and lose them when its view is destroyed.
 */
package com.norretix.seatodriver.ui.fragment

import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.joooonho.SelectableRoundedImageView
import com.sevenheaven.iosswitch.ShSwitchView
import com.norretix.seatodriver.R
import com.norretix.seatodriver.prefs.LoginPrefs
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.presenter.OfflinePresenter
import com.norretix.seatodriver.mvp.presenter.SetOperationPresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.ui.activity.HomeActivity
import com.norretix.seatodriver.ui.activity.ItineraryActivity
import com.norretix.seatodriver.ui.activity.LoginActivity
import com.norretix.seatodriver.ui.activity.MessageActivity
import com.norretix.seatodriver.ui.activity.RedPackageActivity
import com.norretix.seatodriver.ui.activity.SettingActivity
import com.norretix.seatodriver.ui.activity.WalletActivity
import com.norretix.seatodriver.ui.fragment.base.BaseFragment
import com.norretix.seatodriver.util.showToast

class MenuFragment : BaseFragment() {

    // Set while the switches are filled from the user, so their listeners send no requests
    private var updating = false
    /**
     * Records which switch sent the last setOperation request: 1 is dispatch, 2 is go-home, and 0
     * means none yet. showError reads it to choose which switch to revert, so a 0 reverts nothing.
     */
    private var currentSwitch = 0
    private val mSetOperationPresenter by lazy { SetOperationPresenter() }
    private val mOfflinePresenter by lazy { OfflinePresenter() }

    companion object {
        /**
         * Returns a new fragment and passes no arguments, so all of its data comes from
         * AppManager.
         */
        fun createFragment(): MenuFragment {
            return MenuFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_menu

    override fun initViews() {
        // The back row only closes the drawer. Every row casts mContext to HomeActivity, so the
        // fragment must be hosted there or the click throws ClassCastException.
        requireView().findViewById<LinearLayout>(R.id.mLayoutBack).setOnClickListener {
            (mContext as HomeActivity).closeDrawer()
        }
        requireView().findViewById<LinearLayout>(R.id.mLayoutItinerary).setOnClickListener {
            ItineraryActivity.start(mActivity)
            (mContext as HomeActivity).closeDrawer()
        }
        requireView().findViewById<LinearLayout>(R.id.mLayoutWallet).setOnClickListener {
            WalletActivity.start(mActivity)
            (mContext as HomeActivity).closeDrawer()
        }
        requireView().findViewById<LinearLayout>(R.id.mLayoutMessage).setOnClickListener {
            MessageActivity.start(mActivity)
            (mContext as HomeActivity).closeDrawer()
        }
        requireView().findViewById<LinearLayout>(R.id.mLayoutRedPackageTask).setOnClickListener {
            RedPackageActivity.start(mActivity)
            (mContext as HomeActivity).closeDrawer()
        }
        requireView().findViewById<LinearLayout>(R.id.mLayoutSetting).setOnClickListener {
            SettingActivity.start(mActivity)
            (mContext as HomeActivity).closeDrawer()
        }
        requireView().findViewById<ShSwitchView>(R.id.mVGoHome).setOnSwitchStateChangeListener {
            if (updating) return@setOnSwitchStateChangeListener
            // Record the switch before setOperation so a failure reported for this request reverts
            // the go-home switch, not the other one.
            currentSwitch = 2
            // Sends the switch code with 1 for on and 0 for off. For example, turning go-home on
            // sends (2, 1).
            mSetOperationPresenter.setOperation(currentSwitch, if (it) 1 else 0)
        }
        requireView().findViewById<ShSwitchView>(R.id.mVDispatch).setOnSwitchStateChangeListener {
            if (updating) return@setOnSwitchStateChangeListener
            currentSwitch = 1
            mSetOperationPresenter.setOperation(currentSwitch, if (it) 1 else 0)
        }
        requireView().findViewById<Button>(R.id.mBtnExit).setOnClickListener {
            // Logout clears the in-memory login and user, then removes the stored login key with
            // commit, which writes synchronously. It then opens the login screen and finishes the
            // host activity so Back cannot return to it.
            AppManager.getInstance().loginEntity = null
            AppManager.getInstance().userEntity = null
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(LoginPrefs.INSTANCE.loginKey).commit()
            LoginActivity.start(mActivity)
            mActivity.finish()
        }
        requireView().findViewById<Button>(R.id.mBtnOffline).setOnClickListener {
            val entity = AppManager.getInstance().userEntity
            // The toast only appears when a cached user reports isOnline == 0. A null user makes
            // the comparison false, so the offline request is still sent.
            if(entity?.isOnline == 0) {
                mContext.showToast("请先上线")
                return@setOnClickListener
            }
            mOfflinePresenter.setOffline()
        }
    }

    override fun initData() {

    }

    /**
     * Does nothing when no user is cached. A null or blank avatar loads the bundled default head
     * image instead of a URL.
     */
    fun refreshUserView() {
        val user = AppManager.getInstance().userEntity
        if (user != null) {
            val request = if (user.avatar.isNullOrBlank()) {
                Glide.with(mContext).load(R.drawable.ic_head)
            } else {
                Glide.with(mContext).load(user.avatar)
            }
            request.into(requireView().findViewById<SelectableRoundedImageView>(R.id.mIvImage))
            requireView().findViewById<TextView>(R.id.mTvMobile).text = user.mobile
            // updating stays true while setOn runs so the switch listeners return early and send
            // no requests. It is cleared only after both switches are set.
            updating = true
            requireView().findViewById<ShSwitchView>(R.id.mVGoHome).setOn(user.homeOpen == 1)
            // Hides the dispatch row when fleedId parses to a positive number. For example, "3"
            // gives GONE and "0" gives VISIBLE.
            requireView().findViewById<LinearLayout>(R.id.mLayoutDispatch).visibility = if(Integer.parseInt(user.fleedId) > 0) View.GONE else View.VISIBLE
            requireView().findViewById<ShSwitchView>(R.id.mVDispatch).setOn(user.takeOpen == 1)
            updating = false
        }
    }

    init {
        mSetOperationPresenter.attachView(object : ViewContracts.SetOperationView {
            override fun showLoading() {
                
            }

            override fun onSuccess(body: HttpResultEntity<String>) {

            }

            // Reverts the switch recorded in currentSwitch by setting it to the opposite of its
            // current state, which restores the position it had before the user toggled it.
            override fun showError(msg: String, errorCode: Int) {
                mContext.showToast(msg)
                when(currentSwitch){
                    1 -> requireView().findViewById<ShSwitchView>(R.id.mVDispatch).setOn(!requireView().findViewById<ShSwitchView>(R.id.mVDispatch).isOn, true)
                    2 -> requireView().findViewById<ShSwitchView>(R.id.mVGoHome).setOn(!requireView().findViewById<ShSwitchView>(R.id.mVGoHome).isOn, true)
                }
            }

            override fun hideLoading() {
                
            }

            override fun onFailure(body: HttpResultEntity<String>) {
                // Routes server-reported failures through showError with code 0, so they also show
                // the message and revert the switch.
                showError(body.msg, 0)
            }
        })

        mOfflinePresenter.attachView(object : ViewContracts.OfflineView{
            override fun showLoading() {
                // Only the offline request shows the loading dialog; the switch requests leave
                // showLoading empty.
                mLoadingDialog.show()
            }

            override fun onSuccess(body: HttpResultEntity<String>) {
                mContext.showToast("下线成功")
                // Marks the cached user offline so the next Offline click shows the toast instead
                // of sending another request, then has HomeActivity reload its home fragment.
                AppManager.getInstance().userEntity?.isOnline = 0
                (mActivity as HomeActivity).reloadHomeFragment()
            }

            override fun showError(msg: String, errorCode: Int) {
                mContext.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(body: HttpResultEntity<String>) {
                mContext.showToast(body.msg)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches both presenters when the view is destroyed, so late responses no longer reach
        // callbacks that look up views.
        mSetOperationPresenter.detachView()
        mOfflinePresenter.detachView()
    }
}
