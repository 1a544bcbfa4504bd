package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.RealNameAuthView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OrderInfoPresenter : BasePresenter<RealNameAuthView>() {

    fun loadOrderInfo(id: String) {
        checkViewAttached()
        view?.showLoading()
        // id is forwarded unchanged to cancelOrder, with no empty or format check here.
        val disposable = mModel.cancelOrder(id)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Any status other than getSuccessStatus() goes to onFailure; stream
                            // errors go to showError.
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
