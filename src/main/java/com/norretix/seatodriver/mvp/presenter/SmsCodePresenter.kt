/*
 * Requests an SMS code for phoneNumber, which is sent with no checks here, and reports the
 * outcome. A status equal to successStatus calls onSuccess, other statuses call onFailure, and
 * thrown errors call showError. Each path hides loading first.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil

class SmsCodePresenter : BasePresenter<ViewContracts.SmsCodeView>() {

    fun sendSmsCode(phoneNumber: String) {
        // Throws when no view is attached, before any request is made.
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.sendSmsCode(phoneNumber)
                .subscribe({ result ->
                    view?.hideLoading()
                    if (result.status == successStatus) {
                        view?.onSuccess(result)
                    } else {
                        view?.onFailure(result)
                    }
                }) { throwable ->
                    view?.hideLoading()
                    view?.showError(HttpExceptionUtil.getErrorMessage(throwable), HttpExceptionUtil.getErrorCode(throwable))
                }
        // Registered so detachView disposes the pending request.
        this.addDisposable(disposable)
    }

}
