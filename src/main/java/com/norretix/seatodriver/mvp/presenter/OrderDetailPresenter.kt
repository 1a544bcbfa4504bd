package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.OrderDetailView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OrderDetailPresenter : BasePresenter<OrderDetailView>() {

    fun loadOrderDetail(id: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.getOrderDetail(id)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Any status other than successStatus is sent to onFailure with
                            // the result; only stream errors reach showError, with the message and
                            // code taken from HttpExceptionUtil.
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
        // The subscription is handed to addDisposable so the presenter keeps it.
        addDisposable(disposable)
    }

}
