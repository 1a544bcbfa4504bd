package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.MyOrderStatusView
import com.norretix.seatodriver.util.HttpExceptionUtil

class MyOrderStatusPresenter : BasePresenter<MyOrderStatusView>() {

    fun loadOrderStatus(id: String) {
        // Throws when no view is attached, so nothing is requested without a view.
        checkViewAttached()
        view?.showLoading()
        // id is forwarded unchanged, blank included.
        val disposable = mModel.getMyOrderStatus(id)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // A response that arrives still goes through this check: any status
                            // other than successStatus is sent to onFailure with the result,
                            // while showError is reserved for errors the stream itself emits.
                            when (result.status) {
                                // when matches by equals against successStatus, the same test as
                                // the if forms elsewhere.
                                successStatus -> view?.onSuccess(result)
                                else -> view?.onFailure(result)
                            }
                        },
                        { error ->
                            view?.hideLoading()
                            // Message and code both come from the throwable.
                            view?.showError(HttpExceptionUtil.getErrorMessage(error), HttpExceptionUtil.getErrorCode(error))
                        }
                )
        // The subscription is handed to addDisposable so the presenter keeps it; dropping this
        // line leaves the request with no owner here.
        addDisposable(disposable)
    }

}
