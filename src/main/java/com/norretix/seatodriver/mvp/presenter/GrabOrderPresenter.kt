package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.GrabOrderView
import com.norretix.seatodriver.util.HttpExceptionUtil

class GrabOrderPresenter : BasePresenter<GrabOrderView>() {

    fun submitGrab(id: String) {
        // Throws when no view is attached, before loading shows or the grab is sent.
        checkViewAttached()
        view?.showLoading()
        // id is forwarded unchanged to grabOrder, with no empty or format check here.
        val disposable = mModel.grabOrder(id)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Any status other than successStatus goes to onFailure; stream
                            // errors go to showError.
                            when (result.status) {
                                // when compares its subject with successStatus by equals, the same
                                // test as the if checks elsewhere.
                                successStatus -> view?.onSuccess(result)
                                else -> view?.onFailure(result)
                            }
                        },
                        { error ->
                            view?.hideLoading()
                            // Message and code come from HttpExceptionUtil.
                            view?.showError(HttpExceptionUtil.getErrorMessage(error), HttpExceptionUtil.getErrorCode(error))
                        }
                )
        // The subscription is handed to addDisposable so the presenter keeps it.
        addDisposable(disposable)
    }

}
