/*
 * Fetches the bank list, with no paging arguments, and hands the result to a BankListView; the
 * view is told to show loading first and to hide it in both subscriber callbacks.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 银行列表 Presenter
 */
class BankListPresenter : BasePresenter<ViewContracts.BankListView>() {

    fun loadBanks() {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.getBankList()
            .subscribe(Consumer { entity ->
                view?.hideLoading()
                if (entity.status == successStatus) {
                    view?.onSuccess(entity)
                } else {
                    view?.onFailure(entity)
                }
            }, Consumer { t ->
                view?.hideLoading()
                // The message and the code both come from HttpExceptionUtil applied to the same
                // throwable.
                view?.showError(HttpExceptionUtil.getErrorMessage(t), HttpExceptionUtil.getErrorCode(t))
            })

        addDisposable(disposable)
    }
}
