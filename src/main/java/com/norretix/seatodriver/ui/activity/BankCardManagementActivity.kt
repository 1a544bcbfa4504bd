/*
 * Shows the user's bank cards in a list, either to manage and delete them or, when started for a
 * result, to pick one card and return it. Two presenters get anonymous views in init: the list
 * presenter refills the shared bankCards list and rebinds the adapter, and the delete presenter
 * triggers a reload after a successful delete. The isEditing flag, changed by the operation,
 * cancel and delete handlers, decides whether the add layout or the bottom bar is visible and sets
 * the adapter's select mode. Loading shows either the pull-to-refresh spinner or a dialog, never
 * both.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts.BankCardListView
import com.norretix.seatodriver.mvp.contract.ViewContracts.DeleteBankCardView
import com.norretix.seatodriver.mvp.model.entity.BankCardEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.presenter.BankCardPresenter
import com.norretix.seatodriver.mvp.presenter.DeleteBankCardPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.BankCardManagementAdapter
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_bank_card_management.*

class BankCardManagementActivity : BaseActivity() {

    // startForResult adds the isChoose extra as true, which puts the screen in choose mode; start
    // leaves it absent.
    class Launcher {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, BankCardManagementActivity::class.java))
        }

        fun startForResult(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, BankCardManagementActivity::class.java).putExtra("isChoose", true), requestCode)
        }
    }

    companion object {
        val launcher = Launcher()
    }

    // Read lazily from the launching intent; it defaults to false when the screen is opened
    // through start.
    private val isChoose: Boolean by lazy {
        intent.getBooleanExtra("isChoose", false)
    }
    // Each handler that changes this flag also copies it into mAdapter.isSelectMode, so the two
    // stay in step.
    private var isEditing = false


    // The adapter gets this same instance, so each load clears and refills it in place instead of
    // replacing it.
    private val bankCards: MutableList<BankCardEntity> = mutableListOf()
    private val mAdapter: BankCardManagementAdapter by lazy {
        BankCardManagementAdapter(mContext, isChoose, bankCards)
    }
    private val mGetBankCardsPresenter: BankCardPresenter by lazy {
        BankCardPresenter()
    }
    private val mDeleteBankCardPresenter: DeleteBankCardPresenter by lazy {
        DeleteBankCardPresenter()
    }

    // The presenters are attached here, before any views exist; the callbacks only touch views
    // once a presenter reports back.
    init {

        mGetBankCardsPresenter.attachView(object : BankCardListView {
            override fun showLoading() {
                // When a pull-to-refresh is already showing its spinner, the dialog is skipped;
                // hideLoading makes the same check to decide which indicator to clear.
                if (!mLayoutRefresh.isRefreshing)
                    mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<BankCardEntity>>) {
                val data = result.data
                // If data is null, the previous list and the current mode are left as they were.
                if (data != null) {
                    bankCards.clear()
                    bankCards.addAll(data.list)
                    mLvDisplay.adapter = mAdapter
                    mLayoutAdd.visibility = View.VISIBLE
                    // In manage mode a reload, such as the one after a delete, drops back to the
                    // non-editing state. Choose mode keeps its confirm label.
                    if (!isChoose) {
                        isEditing = false
                        mTvOperation.text = "编辑"
                        mAdapter.isSelectMode = isEditing
                        mLayoutBottom.visibility = View.GONE
                    }
                }

            }

            override fun showError(msg: String, code: Int) {
                this@BankCardManagementActivity.showToast(msg)
            }

            override fun hideLoading() {
                if (mLayoutRefresh.isRefreshing)
                    mLayoutRefresh.isRefreshing = false
                else
                    mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<BankCardEntity>>) {
                this@BankCardManagementActivity.showToast(result.msg)
            }
        })
        mDeleteBankCardPresenter.attachView(object : DeleteBankCardView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                mContext.showToast("删除成功")
                // The deleted card's id is cleared from the selection. Setting refreshing before
                // the reload makes showLoading skip the dialog and lets hideLoading stop the
                // spinner.
                mAdapter.selectedId = ""
                mLayoutRefresh.isRefreshing=true
                mGetBankCardsPresenter.loadBankCards(1, 1000)
            }

            override fun showError(msg: String, code: Int) {
                this@BankCardManagementActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                this@BankCardManagementActivity.showToast(result.msg)
            }

        })
    }

    override fun getLayoutId(): Int = R.layout.activity_bank_card_management

    override fun initViews() {
        mLayoutRefresh.setOnRefreshListener {
            // Every load asks for page 1 with a size of 1000.
            mGetBankCardsPresenter.loadBankCards(1, 1000)
        }
        RecyclerViewUtil.createLinearLayoutManager(mLvDisplay)
        mTvTitle.text = if (isChoose) "选择银行卡" else "银行卡管理"
        mTvOperation.text = if (isChoose) "确定" else "编辑"
        mGetBankCardsPresenter.loadBankCards(1, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the one passed in onAddClick, so the list reloads only after a
        // card was actually added.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mLayoutRefresh.isRefreshing=true
            mGetBankCardsPresenter.loadBankCards(1, 1000)
        }
    }

    fun onAddClick(v: View) {
        AddBankCardActivity.start(mActivity, 0)
    }

    fun onBackClick(v: View) =
            finish()

    fun onCancelClick(v: View) {
        mLayoutAdd.visibility = View.VISIBLE
        isEditing = false
        mTvOperation.text = "编辑"
        mLayoutBottom.visibility = View.GONE
        mAdapter.isSelectMode = isEditing
    }

    fun onDeleteClick(v: View) {
        // An empty selectedId means no card is selected. With an empty list the handler just
        // leaves edit mode; otherwise it asks the user to pick a card.
        if (mAdapter.selectedId == "")
            if (bankCards.isEmpty()) {
                mLayoutAdd.visibility = View.VISIBLE
                isEditing = false
                mTvOperation.text = "编辑"
                mLayoutBottom.visibility = View.GONE
                mAdapter.isSelectMode = isEditing
            } else {
                mContext.showToast("请选择要删除的内容")
            }
        else {
            mDeleteBankCardPresenter.deleteBankCard(mAdapter.selectedId)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both views attached in init.
        mGetBankCardsPresenter.detachView()
        mDeleteBankCardPresenter.detachView()
    }

    fun onOperationClick(v: View) {
        // Returns the card at the adapter's selectedPosition under the "bankCard" extra with
        // RESULT_OK. With an empty list it finishes without setting a result.
        if (isChoose) {
            if (bankCards.isNotEmpty())
                setResult(Activity.RESULT_OK, Intent()
                        .putExtra("bankCard", bankCards[mAdapter.selectedPosition]))
            finish()
        } else {
            // In manage mode each tap flips editing. The add layout and the bottom bar are always
            // shown one at a time.
            isEditing = !isEditing
            if (isEditing) {
                mTvOperation.text = "完成"
                mLayoutAdd.visibility = View.GONE
                mLayoutBottom.visibility = View.VISIBLE
            } else {
                mTvOperation.text = "编辑"
                mLayoutAdd.visibility = View.VISIBLE
                mLayoutBottom.visibility = View.GONE
            }
            mAdapter.isSelectMode = isEditing
        }

    }

}
