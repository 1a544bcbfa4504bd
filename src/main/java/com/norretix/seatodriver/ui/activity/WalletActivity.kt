/*
 * Shows the driver's wallet: the current balance, the amount still being settled and a paged list
 * of balance records. Two presenters are attached in init blocks. The user presenter fills the
 * balance labels and hides the withdraw and setting controls for fleet members. The record
 * presenter loads pages of 10 into the records list, which WalletAdapter shares. Pull-to-refresh
 * reloads from page 1 and scrolling to the bottom requests the next page, both governed by page,
 * pageCount and loading, which the callbacks update. A successful withdrawal reloads both, and
 * onDestroy detaches both presenters.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout

import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.model.entity.BalanceRecordEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.model.entity.UserEntity
import com.norretix.seatodriver.mvp.presenter.BalanceRecordPresenter
import com.norretix.seatodriver.mvp.presenter.UserPresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.BalanceRecordListView
import com.norretix.seatodriver.mvp.contract.ViewContracts.UserInfoView
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.WalletAdapter
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.showToast

import kotlinx.android.synthetic.main.activity_wallet.*

import java.util.ArrayList

class WalletActivity : BaseActivity() {
    /**
     * Lazy, so it is first created on a page-1 success and wraps the same records list the
     * callbacks mutate, which lets later pages just call notifyDataSetChanged.
     */
    private val adapter: WalletAdapter by lazy { WalletAdapter(mContext, records) }

    /**
     * The 1-based page most recently requested; pageCount is the total from the last success, and
     * scroll paging only continues while page < pageCount.
     */
    private var page = 1
    private var pageCount = 1

    private val records: MutableList<BalanceRecordEntity> = ArrayList()

    /**
     * True between the record presenter's showLoading and hideLoading, so no second page request
     * starts while one is in flight.
     */
    private var loading = false

    private val userInfoPresenter: UserPresenter by lazy { UserPresenter() }

    /**
     * Runs during construction, but the callback bodies touch views only when the presenter
     * invokes them later.
     */
    init {
        userInfoPresenter.attachView(object : UserInfoView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun showError(msg: String, errorCode: Int) {
                this@WalletActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onSuccess(result: HttpResultEntity<UserEntity>) {
                // The fresh user is cached globally, so initViews can show the stored balance
                // before the next request returns.
                AppManager.getInstance().userEntity = result.data
                result.data?.let { user ->
                    user.money?.let {
                        mTvBalance.text = it
                        mTvInSettleMoney.text = "(结算中:${user.inSettleMoney})"
                    }

                    // Any fleedId whose toInt is above zero counts as fleet membership: 12 hides
                    // both the setting row and the withdraw button, while 0 shows them.
                    var inFleet = false
                    if (user.fleedId.toInt() > 0) {
                        inFleet = true
                    }

                    mLayoutSetting.visibility = if (inFleet) View.GONE else View.VISIBLE
                    mTvWithdraw.visibility = if (inFleet) View.GONE else View.VISIBLE
                }
            }

            override fun onFailure(result: HttpResultEntity<UserEntity>) {
                this@WalletActivity.showToast(result.msg)
            }

        })
    }

    private fun loadData(refresh: Boolean) {
        // Returns without loading when the refresh layout cannot be found.
        if (mLayoutRefresh == null) {
            return
        }

        // A refresh restarts at page 1 and resets pageCount to 1, so scroll paging stays off until
        // the first page reports the real total.
        if (refresh) {
            page = 1
            pageCount = 1

            mLayoutRefresh.isRefreshing = true
        }

        // Page size 10 must match the request made by the scroll listener.
        mBalanceRecordPresenter.loadBalanceRecords(page, 10)
    }

    private val mBalanceRecordPresenter: BalanceRecordPresenter by lazy { BalanceRecordPresenter() }

    init {
        mBalanceRecordPresenter.attachView(object : BalanceRecordListView {
            override fun showLoading() {
                loading = true

                // Only page-1 loads show the blocking dialog, and not during pull-to-refresh,
                // where the swipe spinner already shows progress.
                if (page == 1) {
                    if (!mLayoutRefresh.isRefreshing) {
                        mLoadingDialog.show()
                    }
                }
            }

            override fun showError(msg: String, errorCode: Int) {
                mContext.showToast(msg)

                // Undoes the scroll listener's increment so the same page is retried on the next
                // scroll to the bottom; a failed page 3 leaves page at 2.
                if (page > 1) {
                    -- page
                }

                // The footer is hidden when nothing is listed; otherwise it shows the end text
                // once page equals pageCount and the fetching text before that.
                if (page == 1 && records.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    mTvMore.text = if (page == pageCount) "没有更多了..." else "正在获取中..."
                }
            }

            override fun hideLoading() {
                // Turns off whichever indicator showLoading used, then clears loading to re-enable
                // scroll paging.
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    mLoadingDialog.dismiss()
                }

                loading = false
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<BalanceRecordEntity>>) {
                result.data?.let {
                    pageCount = it.pageCount

                    // Page 1 replaces the list and sets the adapter, which creates the lazy
                    // adapter on the first call; later pages append.
                    if (page == 1) {
                        records.clear()

                        records.addAll(it.list)
                        mLvDisplay.adapter = adapter
                    } else {
                        records.addAll(it.list)

                        adapter.notifyDataSetChanged()
                    }

                    // With page 2 of pageCount 2 the end text shows; with page 1 of 3 the fetching
                    // text shows.
                    if (page == 1 && records.isEmpty()) {
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        mTvMore.text = if (page == pageCount) "没有更多了..." else "正在获取中..."
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<BalanceRecordEntity>>) {
                // Reuses showError so a server-reported failure also rolls back the page and
                // updates the footer.
                showError(result.msg, 0)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun initViews() {
        com.b.a.b.a(mActivity, ContextCompat.getColor(mContext, R.color.orange))
        com.b.a.b.b(mActivity)

        // Every row gets the large dimension as its left, right and bottom inset, but only
        // position 0 also gets it on top, so the gaps between rows are not doubled.
        RecyclerViewUtil.createLinearLayoutManager(mLvDisplay, LinearLayout.VERTICAL,
                RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.OffsetProvider {
                    override fun getOffset(position: Int): Rect {
                        val offset = resources.getDimensionPixelOffset(R.dimen.large)
                        val top = if (position == 0) offset else 0

                        return Rect(offset, top, offset, offset)
                    }

                }))

        mLayoutRefresh.setOnRefreshListener {
            loadData(true)
        }

        // The list sits inside a NestedScrollView, so paging is triggered from this scroll
        // position rather than from the list itself.
        mLayoutScroll.setOnScrollChangeListener { v: NestedScrollView?, _, scrollY: Int, _, _ ->
            val contentView: View = v!!.getChildAt(0)

            // load the next page once the list is scrolled to the bottom
            if (scrollY == contentView.measuredHeight - v.measuredHeight) {
                // The page is incremented before the call, so the callbacks see the page being
                // requested.
                if (page < pageCount && !loading) {
                    ++ page

                    mBalanceRecordPresenter.loadBalanceRecords(page, 10)
                }
            }
        }

        // Placeholders until the user request returns; a cached balance replaces them at once if
        // one is present.
        mTvBalance.text = "0.00"
        mTvInSettleMoney.text = "(结算中:$0.00)"

        AppManager.getInstance().userEntity?.let {
            it.money?.let {
                mTvBalance.text = it
            }
        }

        // The user info and the first page are requested together; loadData(false) uses the dialog
        // instead of the refresh spinner.
        userInfoPresenter.loadUserInfo()

        loadData(false)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onWithdrawClick(v: View) {
        WithdrawActivity.start(mActivity, 0)
    }

    fun onSettingClick(v: View) {
        WalletSettingActivity.start(mActivity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 0 matches the one passed to WithdrawActivity.start; after a successful
        // withdrawal the balance and first page are reloaded from the top.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mLayoutScroll.scrollTo(0, 0)

            userInfoPresenter.loadUserInfo()

            loadData(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the attachView calls made in the init blocks.
        userInfoPresenter.detachView()
        mBalanceRecordPresenter.detachView()
    }

    companion object Launcher {
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, WalletActivity::class.java)

            activity.startActivity(intent)
        }
    }
}
