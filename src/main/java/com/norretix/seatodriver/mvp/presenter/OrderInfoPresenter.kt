package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.RealNameAuthView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OrderInfoPresenter : BasePresenter<RealNameAuthView>() {

    fun loadOrderInfo(id: String) {
        checkViewAttached()
        getView()?.showLoading()
        // id is forwarded unchanged to getOrderInfo, with no empty or format check here.
        val disposable = getMainModel().getOrderInfo(id)
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // Any status other than getSuccessStatus() goes to onFailure; stream
                            // errors go to showError.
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
