/*
 * Shows the user's orders as a paged list with pull-to-refresh and scroll-to-bottom loading.
 * MyOrderPresenter fetches pages of 10, and the view callbacks attached in init feed results back
 * into the shared orders list, pageIndex, pageCount and the loading flag. A refresh resets paging
 * to page 1 and replaces the list, while later pages are appended. The presenter is attached when
 * the activity is constructed and detached in onDestroy.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.model.entity.MyOrderEntity
import com.norretix.seatodriver.mvp.presenter.MyOrderPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.ItineraryAdapter
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_itinerary.*

class ItineraryActivity : BaseActivity() {

    // Backing list shared with mAdapter; it is cleared and refilled in place so the adapter keeps
    // the same reference.
    private val orders: MutableList<MyOrderEntity> = mutableListOf()
    private val mGetMyOrdersPresenter: MyOrderPresenter by lazy { MyOrderPresenter() }
    private val mAdapter: ItineraryAdapter by lazy { ItineraryAdapter(mContext, orders) }

    // True between showLoading and hideLoading; the scroll listener checks it so a second page
    // request is not sent while one is in flight.
    private var loading: Boolean = false
    private var pageIndex: Int = 1
    private var pageCount: Int = 1


    init {
        mGetMyOrdersPresenter.attachView(object : ViewContracts.MyOrderListView {
            override fun showLoading() {
                loading = true
                // The blocking dialog is only for a first-page load that is not a pull-to-refresh,
                // since the refresh spinner already shows progress.
                if (pageIndex == 1 && !mLayoutRefresh.isRefreshing) {
                    mLoadingDialog.show()
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<MyOrderEntity>>) {
                result.data?.let { data ->
                    pageCount = data.pageCount
                    // Page 1 replaces the contents and sets the adapter; later pages append and
                    // only notify.
                    if (pageIndex == 1) {
                        orders.clear()
                        orders.addAll(data.list)
                        mLvDisplay.adapter = mAdapter
                    } else {
                        orders.addAll(data.list)
                        mAdapter.notifyDataSetChanged()
                    }

                    // The footer is hidden when there are no orders at all; otherwise it shows the
                    // end-of-list text on the last page and the fetching text before it.
                    if (pageIndex == 1 && orders.isEmpty()) {
                        mTvMore.visibility = View.GONE
                    } else {
                        mTvMore.visibility = View.VISIBLE
                        mTvMore.text = if (pageIndex == pageCount) "没有更多了..." else "正在获取中..."
                    }
                }
            }

            override fun showError(msg: String, code: Int) {
                this@ItineraryActivity.showToast(msg)
                // Rolls back the page that failed so the next scroll to the bottom requests it
                // again: a failed page 3 resets pageIndex to 2, and the next scroll asks for 3.
                if (pageIndex > 1) {
                    --pageIndex
                }
                if (pageIndex == 1 && orders.isEmpty()) {
                    mTvMore.visibility = View.GONE
                } else {
                    mTvMore.visibility = View.VISIBLE
                    mTvMore.text = if (pageIndex == pageCount) "没有更多了..." else "正在获取中..."
                }
            }

            override fun hideLoading() {
                // Ends whichever indicator showLoading left visible, either the refresh spinner or
                // the dialog.
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                } else {
                    mLoadingDialog.dismiss()
                }
                loading = false
            }

            // A failed result is handled like an error with code 0.
            override fun onFailure(result: HttpResultEntity<ListEntity<MyOrderEntity>>) {
                showError(result.msg, 0)
            }
        })
    }

    // With refresh, paging restarts at page 1 and pageCount is reset to 1 until the response sets
    // it.
    private fun loadOrders(refresh: Boolean) {
        if (refresh) {
            pageIndex = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        mGetMyOrdersPresenter.loadMyOrders(pageIndex, 10)
    }

    override fun getLayoutId(): Int = R.layout.activity_itinerary

    override fun initViews() {
        mLayoutRefresh.setOnRefreshListener { loadOrders(true) }
        // Load the next page once the scroll view reaches its bottom
        mLayoutScroll.setOnScrollChangeListener { v: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            val view = v!!.getChildAt(0)
            // The bottom is reached when scrollY equals the content height minus the viewport
            // height, for example 2000 − 800 = 1800.
            if (scrollY == view.measuredHeight - v.measuredHeight) {
                if (pageIndex < pageCount && !loading) {
                    ++pageIndex
                    mGetMyOrdersPresenter.loadMyOrders(pageIndex, 10)
                }
            }
        }
        RecyclerViewUtil.createLinearLayoutManager(mLvDisplay, LinearLayoutManager.VERTICAL,
                RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.OffsetProvider {
                    override fun getOffset(position: Int): Rect {
                        val padding: Int = resources.getDimensionPixelOffset(R.dimen.large)
                        // Only the first item gets a top offset, so items are separated by a
                        // single bottom padding.
                        return Rect(padding, if (position == 0) padding else 0, padding, padding)
                    }
                }))
        loadOrders(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads from page 1 only for request code 0 returning RESULT_OK.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mLayoutRefresh.isRefreshing = true
            loadOrders(true)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so its callbacks no longer reach this activity's views.
        mGetMyOrdersPresenter.detachView()
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ItineraryActivity::class.java))
        }
    }

}
