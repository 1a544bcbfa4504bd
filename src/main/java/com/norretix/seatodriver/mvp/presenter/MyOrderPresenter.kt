package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.MyOrderListView
import com.norretix.seatodriver.util.HttpExceptionUtil

class MyOrderPresenter : BasePresenter<MyOrderListView>() {

    fun loadMyOrders(page: Int, pageSize: Int) {
        checkViewAttached()
        getView()?.showLoading()
        val disposable = getMainModel().getMyOrders(page, pageSize)
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // Any status other than getSuccessStatus() goes to onFailure with the
                            // whole result, so a server-side refusal is not reported through
                            // showError.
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
        // The subscription is handed to addDisposable so the presenter keeps it and it is not left
        // without an owner.
        addDisposable(disposable)
    }

}
