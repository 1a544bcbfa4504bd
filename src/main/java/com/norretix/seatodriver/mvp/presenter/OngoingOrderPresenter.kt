package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.OngoingOrderView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OngoingOrderPresenter : BasePresenter<OngoingOrderView>() {

    fun hasView() {
        checkViewAttached()
        getView()?.showLoading()
        val disposable = getMainModel().getOngoingOrder()
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // A non-success status reaches onFailure rather than showError.
                            when (result.status) {
                                getSuccessStatus() -> getView()?.onSuccess(result)
                                else -> getView()?.onFailure(result)
                            }
                        },
                        { error ->
                            getView()?.hideLoading()
                            getView()?.showError(HttpExceptionUtil.getErrorMessage(error), HttpExceptionUtil.getErrorCode(error))
                        }
                )
        // The subscription is handed to addDisposable so the presenter keeps it.
        addDisposable(disposable)
    }

}
