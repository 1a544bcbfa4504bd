/*
 * Shows a paged list of red packages, fetched ten per page through RedPackagePresenter. A
 * pull-down refreshes the list, and reaching the bottom of the scroll view loads the next page.
 * fetchPage and the scroll listener set pageIndex before each request. The attached view callbacks
 * then read pageIndex to decide whether to replace or append the list, which loading indicator to
 * show and hide, and which footer text to display. The presenter is attached in init and detached
 * in onDestroy.
 */
package com.norretix.seatodriver.ui.activity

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
import com.norretix.seatodriver.mvp.model.entity.RedPackageEntity
import com.norretix.seatodriver.mvp.presenter.RedPackagePresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.RedPackageAdapter
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_red_package.*

/**
 * 红包页
 */

class RedPackageActivity : BaseActivity() {

    // True from showLoading until hideLoading. The scroll listener checks it so that reaching the
    // bottom again does not start a second page request while one is pending.
    private var isLoading = false

    // Backing list shared with mAdapter: page 1 replaces its contents, and later pages append to
    // it.
    private val redPackages = mutableListOf<RedPackageEntity>()
    private val mAdapter by lazy { RedPackageAdapter(mContext, redPackages) }
    // pageIndex is the 1-based page last requested. pageCount comes from each successful response
    // and stays 1 until the first one arrives, which blocks scroll paging until then.
    private var pageIndex = 1
    private var pageCount = 1

    private val mGetRedPackagesPresenter by lazy { RedPackagePresenter() }

    init {
        mGetRedPackagesPresenter.attachView(object : ViewContracts.RedPackageListView {

            override fun showLoading() {
                isLoading = true
                // Only the first page shows the dialog, and not during a pull-to-refresh, whose
                // spinner is already showing. Later pages rely on the footer text instead.
                if (pageIndex == 1) {
                    if (!mLayoutRefresh.isRefreshing)
                        mLoadingDialog.show()
                }
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<RedPackageEntity>>) {
                result.data?.let {
                    pageCount = it.pageCount
                    if (pageIndex == 1) {
                        redPackages.clear()
                        redPackages.addAll(it.list)
                        // Setting the adapter again after page 1 arrives makes the list redraw
                        // from the replaced data.
                        mLvDisplay.adapter = mAdapter
                    } else {
                        redPackages.addAll(it.list)
                        mAdapter.notifyDataSetChanged()
                    }
                    updateMoreText()
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<RedPackageEntity>>) {
                showError(result.msg, 0)
            }

            override fun showError(msg: String, code: Int) {
                this@RedPackageActivity.showToast(msg)
                // Rolls back a page number advanced by the scroll listener, so the same page is
                // requested again on the next bottom reach. onFailure also routes here.
                if (pageIndex > 1) pageIndex--
                updateMoreText()
            }

            override fun hideLoading() {
                // Mirrors showLoading: it stops the refresh spinner if one is active, and
                // otherwise dismisses the dialog.
                if (mLayoutRefresh.isRefreshing)
                    mLayoutRefresh.isRefreshing = false
                else
                    mLoadingDialog.dismiss()
                isLoading = false
            }

        })
    }

    private fun updateMoreText() {
        // An empty first page hides the footer. With pageCount 3, pageIndex 2 shows the fetching
        // text and pageIndex 3 shows the end-of-list text.
        if (pageIndex == 1 && redPackages.isEmpty()) {
            mTvMore.visibility = View.GONE
        } else {
            mTvMore.visibility = View.VISIBLE
            val moreText = when (pageIndex) {
                pageCount -> "没有更多了..."
                else -> "正在获取中..."
            }
            mTvMore.text = moreText
        }
    }

    private fun fetchPage(requestNew: Boolean) {
        if (requestNew) {
            pageIndex = 1
            pageCount = 1
            // Resetting pageCount prevents scroll paging until the refreshed first page reports
            // its count.
            mLayoutRefresh.isRefreshing = true
        }
        mGetRedPackagesPresenter.loadRedPackages(pageIndex, 10)
    }

    override fun getLayoutId() = R.layout.activity_red_package

    override fun initViews() {
        mLayoutRefresh.setOnRefreshListener { fetchPage(true) }

        mLayoutScroll.setOnScrollChangeListener { v: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            val child = v!!.getChildAt(0)
            // The view is at its bottom when scrollY equals the content height minus the viewport
            // height, for example 1800 - 1200 = 600.
            if (scrollY == child.measuredHeight - v.measuredHeight && pageIndex < pageCount) {
                if (!isLoading) {
                    pageIndex++
                    mGetRedPackagesPresenter.loadRedPackages(pageIndex, 10)
                }
            }
        }

        RecyclerViewUtil.createLinearLayoutManager(mLvDisplay, LinearLayoutManager.VERTICAL,
                RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.OffsetProvider {
                    override fun getOffset(position: Int): Rect {
                        val dividerSpace = resources.getDimensionPixelOffset(R.dimen.large)
                        // Every item gets side and bottom spacing, and only the first item also
                        // gets top spacing, so adjacent items are separated by a single gap.
                        return Rect(dividerSpace, if (position == 0) dividerSpace else 0, dividerSpace, dividerSpace)
                    }
                }))

        // The first load is not marked as a refresh, so showLoading uses the dialog.
        fetchPage(false)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mGetRedPackagesPresenter.detachView()
    }

    companion object RedPackageLauncher {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, RedPackageActivity::class.java))
        }
    }
}
