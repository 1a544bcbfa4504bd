package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.OrderListView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OrderListPresenter : BasePresenter<OrderListView>() {

    fun loadOrders(page: Int, pageSize: Int, isPush: String) {
        checkViewAttached()
        getView()?.showLoading()
        // page, pageSize and isPush are forwarded unchanged; no range or value check happens here.
        val disposable = getMainModel().getOrders(page, pageSize, isPush)
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // Any status other than getSuccessStatus() goes to onFailure with the
                            // result, so server refusals and stream errors reach different view
                            // methods.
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
