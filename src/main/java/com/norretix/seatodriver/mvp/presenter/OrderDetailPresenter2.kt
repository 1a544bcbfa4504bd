package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.OrderDetailView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OrderDetailPresenter2 : BasePresenter<OrderDetailView>() {

    fun loadOrderDetail(id: String) {
        checkViewAttached()
        getView()?.showLoading()
        val disposable = getMainModel().getOrderDetail(id)
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // Any status other than getSuccessStatus() is sent to onFailure with
                            // the result; only stream errors reach showError, with the message and
                            // code taken from HttpExceptionUtil.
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
