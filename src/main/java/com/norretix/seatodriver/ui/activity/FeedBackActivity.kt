/*
 * Lets the user pick a feedback category from a three-column grid, then submit typed text for it.
 * One presenter loads the categories in initViews. The other presenter sends the feedback. Both
 * get their view callbacks at construction and are detached in onDestroy. The categories field is
 * shared: a successful load replaces it and shows the main container. Submitting reads the entry
 * at the adapter's selected position. A successful submit shows a toast and closes the screen.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts.CategoryListView
import com.norretix.seatodriver.mvp.contract.ViewContracts.FeedBackView
import com.norretix.seatodriver.mvp.model.entity.CategoryEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.presenter.FeedBackPresenter
import com.norretix.seatodriver.mvp.presenter.CategoryListPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.FeedBackAdapter
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_feed_back.*

class FeedBackActivity : BaseActivity() {
    
    private val mGetCategoriesPresenter by lazy { CategoryListPresenter() }
    private val mFeedBackPresenter by lazy { FeedBackPresenter() }
    // Starts empty; onSubmitClick indexes it by the adapter's selection, so it must already hold
    // the loaded categories when the user submits.
    private var categories: List<CategoryEntity> = ArrayList()
    // Built on first access with whatever list categories holds then; onSuccess assigns categories
    // before touching mAdapter, so there it captures the loaded list.
    private val mAdapter by lazy { FeedBackAdapter(mContext, categories) }
    
    companion object navigator {
        
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, FeedBackActivity::class.java))
        }
    }
    
    init {
        mGetCategoriesPresenter.attachView(object : CategoryListView {
            
            override fun showLoading() {
                //加载中提示
                mLoadingDialog.show()
            }
            
            override fun onSuccess(result: HttpResultEntity<ListEntity<CategoryEntity>>) {
                val data = result.data
                if (data != null) {
                    // Must come before mAdapter is first read two lines below, or the lazy adapter
                    // would be built over the empty initial list.
                    categories = data.list
                    //显示主体部分
                    mLayoutContainer.visibility = View.VISIBLE
                    mLvDisplay.adapter = mAdapter
                }
            }
            
            override fun showError(msg: String, code: Int) {
                showToast(msg = msg)
            }
            
            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }
            
            override fun onFailure(result: HttpResultEntity<ListEntity<CategoryEntity>>) {
                showToast(msg = result.msg)
            }
        })
        mFeedBackPresenter.attachView(object : FeedBackView {
            
            override fun showLoading() {
                //加载中提示
                mLoadingDialog.show()
            }
            
            // The returned string is not used; any success confirms the submit and closes the
            // screen.
            override fun onSuccess(result: HttpResultEntity<String>) {
                showToast(msg = "提交成功")
                finish()
            }
            
            override fun showError(msg: String, code: Int) {
                showToast(msg = msg)
            }
            
            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }
            
            override fun onFailure(result: HttpResultEntity<String>) {
                showToast(msg = result.msg)
            }
        })
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }
    
    override fun initViews() {
        RecyclerViewUtil.createGridLayoutManager(
            mLvDisplay,
            3,
            null,
            RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.OffsetProvider {
                
                // For a 3-column grid, indices 0..2 are the first row and get a top gap. Later
                // items get top 0 and rely on the bottom gap of the row above. Example: index 4
                // gets Rect(offset, 0, offset, offset).
                override fun getOffset(index: Int): Rect {
                    val offset = resources.getDimensionPixelOffset(R.dimen.middle)
                    return Rect(
                        /*left =*/ offset,
                        /*top =*/ if (index in 0..2) offset else 0,
                        /*right =*/ offset, /*bottom =*/ offset
                    )
                }
            })
        )
        // Loading starts only after the grid's layout manager and spacing are configured.
        mGetCategoriesPresenter.loadCategories("13")
    }
    
    override fun onDestroy() {
        super.onDestroy()
        mGetCategoriesPresenter.detachView()
        // Both presenters are detached, since each was attached in init.
        mFeedBackPresenter.detachView()
    }
    
    //点击返回按钮
    fun onBackClick(v: View) {
        finish()
    }
    
    //点击提交反馈
    fun onSubmitClick(v: View) {
        // Surrounding whitespace is trimmed, so input made only of spaces counts as blank and
        // triggers the prompt.
        val content = mEtInput.text.toString().trim()
        if (content.isBlank()) {
            showToast(msg = "请输入反馈意见")
        } else {
            // The category's id and name are sent together with the trimmed text.
            val category = categories[mAdapter.selectedPosition]
            mFeedBackPresenter.submitFeedback(category.id, category.name, content)
        }
    }
}
