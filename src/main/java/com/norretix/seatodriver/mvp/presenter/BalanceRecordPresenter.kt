/*
 * Requests one page of balance change records and passes the result to a BalanceRecordListView,
 * showing loading before the call and hiding it whether the stream delivers a reply or an error.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 余额变化记录 Presenter
 */
class BalanceRecordPresenter : BasePresenter<ViewContracts.BalanceRecordListView>() {

    /**
     * page and pageSize go to mModel unchanged, and no range check happens here.
     */
    fun loadBalanceRecords(page: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.getBalanceRecords(page, pageSize)
            .subscribe(Consumer { entity ->
                view?.hideLoading()
                if (entity.status == successStatus) {
                    view?.onSuccess(entity)
                } else {
                    view?.onFailure(entity)
                }
            }, Consumer { t ->
                view?.hideLoading()
                view?.showError(HttpExceptionUtil.getErrorMessage(t), HttpExceptionUtil.getErrorCode(t))
            })

        addDisposable(disposable)
    }
}
