/*
 * Asks mModel to delete the bank card with the given id and reports to a DeleteBankCardView:
 * onSuccess when the reply's status equals successStatus, onFailure with the same reply otherwise,
 * and showError on a stream error.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * Deletes one bank card and reports through ViewContracts.DeleteBankCardView. Every path clears
 * the loading state before it reports a result.
 */
class DeleteBankCardPresenter : BasePresenter<ViewContracts.DeleteBankCardView>() {

    fun deleteBankCard(id: String) {
        checkViewAttached()
        view?.showLoading()
        
        val disposable = mModel.deleteBankCard(id)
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
        // The subscription is passed to addDisposable, and nothing else in this class keeps a
        // reference to it.
        addDisposable(disposable)
    }
}
