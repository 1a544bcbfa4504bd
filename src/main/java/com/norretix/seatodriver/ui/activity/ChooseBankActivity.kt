/*
 * Fetches a list of banks through a presenter and shows them in a list on a screen that callers
 * open for a result. The presenter gets its view callbacks while the activity is being
 * constructed. initViews gives the list a linear layout manager and then requests the banks. A
 * successful response installs a fresh adapter, and errors or failures show toasts. The view is
 * detached in onDestroy.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seato.ui.adapter.ChooseBankAdapter
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts.BankListView
import com.norretix.seatodriver.mvp.model.entity.BankEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.presenter.BankListPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_choose_bank.*

class ChooseBankActivity : BaseActivity() {
    
    // Created lazily; its first access is in the init block, so it exists from construction on.
    private val mGetBanksPresenter by lazy { BankListPresenter() }
    
    companion object navigator {
        
        /**
         * requestCode is handed to startActivityForResult, so the calling activity can match the
         * reply in its own result callback.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            val intent = Intent(activity, ChooseBankActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }
    
    init {
        // Attached before onCreate runs, but the callbacks touch views, so they must only fire
        // once loading starts from initViews.
        mGetBanksPresenter.attachView(object : BankListView {
            
            override fun showLoading() {
                mLoadingDialog.show()
            }
            
            override fun onSuccess(result: HttpResultEntity<ListEntity<BankEntity>>) {
                val data = result.data
                // With null data, no adapter is set and no message is shown, so the list stays
                // empty.
                if (data != null) {
                    mLvDisplay.adapter = ChooseBankAdapter(mContext, data.list)
                }
            }
            
            // Only the message is shown; the error code is ignored.
            override fun showError(msg: String, code: Int) {
                showToast(msg = msg)
            }
            
            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }
            
            override fun onFailure(result: HttpResultEntity<ListEntity<BankEntity>>) {
                showToast(msg = result.msg)
            }
        })
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_choose_bank
    }
    
    override fun initViews() {
        // The layout manager is set before the request, so the adapter set on success has a
        // manager.
        RecyclerViewUtil.createLinearLayoutManager(recyclerView = mLvDisplay)
        mGetBanksPresenter.loadBanks()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Detaching means this destroyed activity is no longer the presenter's view.
        mGetBanksPresenter.detachView()
    }
    
    //点击返回按钮
    fun onBackClick(v: View) {
        finish()
    }
}
