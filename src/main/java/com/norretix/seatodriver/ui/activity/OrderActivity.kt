/*
 * Shows a paged list of orders with pull-to-refresh, loading of further pages when scrolled to the
 * bottom, and submitting a grab for one order. One presenter loads pages into the shared orders
 * list, and its callbacks update the list, the footer text and the empty view. The other presenter
 * submits a grab and reloads from page 1 on success. The fields currentPage, pageCount and loading
 * are shared between the scroll listener and the list callbacks, and together they decide whether
 * a further page may be requested.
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
import com.norretix.seatodriver.mvp.model.entity.OrderEntity
import com.norretix.seatodriver.mvp.presenter.OrderListPresenter
import com.norretix.seatodriver.mvp.presenter.GrabOrderPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.OrderAdapter
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.RecyclerViewUtil.DividerItemDecoration
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : BaseActivity() {
    // The adapter holds this same list, so changes made here in place are what it displays.
    private val orders = mutableListOf<OrderEntity>()
    private val mAdapter by lazy { OrderAdapter(mContext, orders) }
    // Pages are numbered from 1, and pageCount is replaced by each successful response.
    private var currentPage = 1
    private var pageCount = 1
    // Set while a list request is running so that scroll events cannot start a second page
    // request.
    private var loading = false
    private val mGetOrdersPresenter by lazy { OrderListPresenter() }
    private val mGrabOrderPresenter by lazy { GrabOrderPresenter() }

    init {
        // The presenters are attached in init, before the views exist, which works because the
        // callbacks touch views only when they are invoked.
        mGetOrdersPresenter.attachView(object : ViewContracts.OrderListView {
            override fun showLoading() {
                loading = true
                // The dialog is shown only for the first page and only when the pull-to-refresh
                // spinner isn't already visible.
                if (currentPage == 1) {
                    if (!mLayoutRefresh.isRefreshing) {
                        mLoadingDialog.show()
                    }
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                // When data is null, the list and all views are left unchanged.
                result.data?.run {
                    // The qualified name is needed because the ListEntity receiver has a pageCount
                    // of its own.
                    this@OrderActivity.pageCount = this.pageCount
                    if (currentPage == 1) {
                        orders.clear()
                        orders.addAll(list)
                        // The first page sets the adapter again instead of notifying it of the
                        // change.
                        mLvDisplay.adapter = mAdapter
                    } else {
                        orders.addAll(list)
                        mAdapter.notifyDataSetChanged()
                    }
                    // The empty view is shown only when the first page came back with no orders.
                    if (currentPage == 1 && orders.isEmpty()) {
                        mLvDisplay.visibility = View.GONE
                        mTvMore.visibility = View.GONE
                        mTvNoMore.visibility = View.VISIBLE
                    } else {
                        mLvDisplay.visibility = View.VISIBLE
                        mTvMore.visibility = View.VISIBLE
                        mTvNoMore.visibility = View.GONE
                        // For example, with pageCount 3, page 3 gets the last-page text and pages
                        // 1 and 2 get the other text.
                        mTvMore.text = if (currentPage == pageCount) "没有更多了..." else "正在获取中..."
                    }
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                showError(result.msg, 0)
            }

            override fun showError(msg: String, code: Int) {
                this@OrderActivity.showToast(msg)
                // This undoes the increment made by the scroll listener, so that the next scroll
                // to the bottom asks for the same page again; for example, if page 2 fails,
                // currentPage goes back to 1.
                if (currentPage > 1) {
                    currentPage--
                }
                if (currentPage == 1 && orders.isEmpty()) {
                    mLvDisplay.visibility = View.GONE
                    mTvMore.visibility = View.GONE
                    mTvNoMore.visibility = View.VISIBLE
                } else {
                    mLvDisplay.visibility = View.VISIBLE
                    mTvMore.visibility = View.VISIBLE
                    mTvNoMore.visibility = View.GONE
                    mTvMore.text = if (currentPage == pageCount) "没有更多了..." else "正在获取中..."
                }

            }

            override fun hideLoading() {
                // Only the indicator that showLoading chose, either the refresh spinner or the
                // dialog, is hidden.
                if (mLayoutRefresh.isRefreshing) {
                    mLayoutRefresh.isRefreshing = false
                }else{
                    mLoadingDialog.dismiss()
                }
                loading = false
            }
        })

        mGrabOrderPresenter.attachView(object : ViewContracts.GrabOrderView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                mContext.showToast("抢订单成功,请在我的行程中查看")
                // Reloads from page 1 so the list shows the state after the grab.
                requestOrders(true)
            }

            override fun showError(msg: String, code: Int) {
                mContext.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                mContext.showToast(result.msg)
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_order

    fun grabOrder(id: String) {
        mGrabOrderPresenter.submitGrab(id)
    }

    private fun requestOrders(refresh: Boolean) {
        if (refresh) {
            // Resets paging; pageCount stays at 1 until the response arrives, which blocks scroll
            // paging in the meantime.
            currentPage = 1
            pageCount = 1
            mLayoutRefresh.isRefreshing = true
        }
        // Requests pages of 10 orders each.
        mGetOrdersPresenter.loadOrders(currentPage, 10, "")
    }

    override fun initViews() {
        mLayoutRefresh.setOnRefreshListener { requestOrders(true) }
        mLayoutScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val contentView = v!!.getChildAt(0)
            // The view is at the bottom when scrollY equals the content height minus the viewport
            // height.
            if (scrollY == contentView.measuredHeight - v.measuredHeight) {
                //滑动到底部
                if (currentPage < pageCount && !loading) {
                    // For example, on page 1 of 3 with no request running, this asks for page 2.
                    currentPage++
                    mGetOrdersPresenter.loadOrders(currentPage, 10, "")
                }
            }
        })
        RecyclerViewUtil.createLinearLayoutManager(mLvDisplay, LinearLayoutManager.VERTICAL, DividerItemDecoration(object : DividerItemDecoration.OffsetProvider {
            override fun getOffset(position: Int): Rect =
                    resources.getDimensionPixelOffset(R.dimen.large).run {
                        // Only the first item gets a top offset, so the gap between items is not
                        // doubled.
                        Rect(this, if (position == 0) this else 0, this, this)
                    }
        }))
        // No refresh flag here, so the first load shows the dialog instead of the spinner.
        requestOrders(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with a RESULT_OK result triggers a reload.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            requestOrders(true)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both presenters so they stop calling back into this activity after it is
        // destroyed.
        mGetOrdersPresenter.detachView()
        mGrabOrderPresenter.detachView()
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, OrderActivity::class.java))
        }
    }

}
