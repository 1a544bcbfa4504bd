/*
 * Requests the ongoing order from mModel with no arguments and reports it to an OngoingOrderView.
 * Loading is shown, then hidden on either outcome before a status check or an error report, and
 * the subscription goes to addDisposable.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.OngoingOrderView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OngoingOrderPresenter : BasePresenter<OngoingOrderView>() {

    fun loadOngoingOrder() {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.getOngoingOrder()
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Only successStatus reaches onSuccess, and any other status goes to
                            // onFailure with the whole result.
                            when (result.status) {
                                successStatus -> view?.onSuccess(result)
                                else -> view?.onFailure(result)
                            }
                        },
                        { error ->
                            view?.hideLoading()
                            view?.showError(HttpExceptionUtil.getErrorMessage(error), HttpExceptionUtil.getErrorCode(error))
                        }
                )
        addDisposable(disposable)
    }

}
