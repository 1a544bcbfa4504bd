/*
 * Shows a paged list of messages loaded through MessageListPresenter. Pull-to-refresh restarts at
 * page 1, and scrolling to the bottom fetches the next page. The scroll listener and the presenter
 * callbacks share page, pageCount and loadingMore; showLoading sets loadingMore and hideLoading
 * clears it, so once a request has started, scrolling cannot ask for another page. onSuccess
 * replaces the list on page 1 and appends on later pages, while showError steps page back so the
 * failed page can be retried. The presenter is attached in init and detached in onDestroy.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.model.entity.MessageEntity
import com.norretix.seatodriver.mvp.presenter.MessageListPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.MessageAdapter
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity() {

  companion object {
    fun start(activity: AppCompatActivity){
      activity.startActivity(Intent(activity, MessageActivity::class.java))
    }
  }

  // Shared with mAdapter; onSuccess clears it on page 1 and appends to it on later pages.
  private val messages = mutableListOf<MessageEntity>()

  private val mAdapter by lazy { MessageAdapter(mContext, messages) }

  // page is the last page requested; pageCount comes from each successful response and caps how
  // far the scroll listener goes.
  private var page = 1
  private var pageCount = 1

  private var loadingMore = false

  private fun loadData(refresh: Boolean) {
    if (refresh) {
      page = 1
      pageCount = 1
      mLayoutRefresh.isRefreshing = true
    }
    // Page size is fixed at 10 here and in the scroll listener.
    mGetMessagesPresenter.loadMessages(page, 10)
  }

  private val mGetMessagesPresenter by lazy { MessageListPresenter() }

  init {
    mGetMessagesPresenter.attachView(object : ViewContracts.MessageListView {
      override fun showLoading() {
        loadingMore = true
        // The dialog appears only for the first page and only when the swipe spinner isn't already
        // showing, so the two indicators never stack.
        if (page == 1 && !mLayoutRefresh.isRefreshing) {
          mLoadingDialog.show()
        }
      }

      override fun onSuccess(result: HttpResultEntity<ListEntity<MessageEntity>>) {
        result.getData()?.let {
          pageCount = it.pageCount
          if (page == 1) {
            messages.clear()
            messages.addAll(it.list)
            // On page 1 the adapter is set again, rebinding the list from scratch instead of
            // notifying.
            mLvDisplay.adapter = mAdapter
          } else {
            messages.addAll(it.list)
            mAdapter.notifyDataSetChanged()
          }
          if (page == 1 && messages.isEmpty()) {
            mTvMore.visibility = View.GONE
          } else {
            mTvMore.visibility = View.VISIBLE
            // For example, page 3 of pageCount 3 shows the no-more text, and page 2 of 3 shows the
            // fetching text.
            mTvMore.text = if (page == pageCount) {
              "没有更多了..."
            } else {
              "正在获取中..."
            }
          }
        }
      }

      override fun showError(msg: String, code: Int) {
        this@MessageActivity.showToast(msg)
        // Undoes the increment the scroll listener made, so reaching the bottom again retries the
        // same page; page 1 is never decremented.
        if (page > 1) page--
        if (page == 1 && messages.isEmpty()) {
          mTvMore.visibility = View.GONE
        } else {
          mTvMore.visibility = View.VISIBLE
          mTvMore.text = if (page == pageCount) {
            "没有更多了..."
          } else {
            "正在获取中..."
          }
        }
      }

      override fun hideLoading() {
        // Dismisses whichever indicator showLoading chose.
        if (mLayoutRefresh.isRefreshing) {
          mLayoutRefresh.isRefreshing = false
        } else {
          mLoadingDialog.dismiss()
        }
        loadingMore = false
      }

      override fun onFailure(result: HttpResultEntity<ListEntity<MessageEntity>>) {
        // Failure responses reuse the error path, including the page rollback.
        showError(result.getMsg(), 0)
      }

    })
  }


  override fun initViews() {
    mLayoutRefresh.setOnRefreshListener {
      loadData(true)
    }
    // load the next page once the scroll view reaches its bottom
    mLayoutScroll.setOnScrollChangeListener { nestedSV: NestedScrollView?,
                                              scrollX: Int, scrollY: Int,
                                              oldScrollX: Int, oldScrollY: Int ->
      val view = nestedSV!!.getChildAt(0)
      // The bottom is exactly content height minus viewport height; with content 2400 and viewport
      // 1800, this fires at scrollY 600.
      if (scrollY == view.measuredHeight - nestedSV.measuredHeight
        && page < pageCount
        && !loadingMore) {
        page++
        mGetMessagesPresenter.loadMessages(page, 10)
      }
    }
    RecyclerViewUtil.createLinearLayoutManager(mLvDisplay)
    // The first load runs without the swipe spinner, so showLoading shows the dialog instead.
    loadData(false)
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_message
  }

  override fun onDestroy() {
    super.onDestroy()
    // Detaching stops late callbacks from touching views after the activity is destroyed.
    mGetMessagesPresenter.detachView()
  }

  fun onBackClick(v: View) {
    finish()
  }
}
