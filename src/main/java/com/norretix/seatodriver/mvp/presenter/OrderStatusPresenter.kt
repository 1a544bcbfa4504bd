package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.MyOrderStatusView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OrderStatusPresenter : BasePresenter<MyOrderStatusView>() {

    fun loadOrderStatus(id: String) {
        checkViewAttached()
        getView()?.showLoading()
        val disposable = getMainModel().getOrderStatus(id)
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // A response that arrives still goes through this check: any status
                            // other than getSuccessStatus() is sent to onFailure with the result,
                            // while showError is reserved for errors the stream itself emits.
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
        // The subscription is handed to addDisposable so the presenter keeps it; dropping this
        // line leaves the request with no owner here.
        addDisposable(disposable)
    }

}
