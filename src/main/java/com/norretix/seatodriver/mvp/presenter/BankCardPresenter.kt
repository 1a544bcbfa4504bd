/*
 * Loads a page of bank cards through mModel and reports to a BankCardListView: a status equal to
 * successStatus calls onSuccess, any other status calls onFailure, and a thrown error calls
 * showError.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 银行卡列表 Presenter
 */
class BankCardPresenter : BasePresenter<ViewContracts.BankCardListView>() {

    fun loadBankCards(page: Int, pageSize: Int) {
        // This runs first, so no request is started if the check throws.
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.getBankCardList(page, pageSize)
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
