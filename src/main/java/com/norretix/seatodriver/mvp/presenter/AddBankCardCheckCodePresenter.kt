/*
 * Sends reqSn and code to checkBankCardCode and reports to the attached view. A status equal to
 * successStatus goes to onSuccess, any other status to onFailure, and a thrown error to showError
 * with the message and code from HttpExceptionUtil.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil

class AddBankCardCheckCodePresenter : BasePresenter<ViewContracts.AddBankCardCheckCodeView>() {

    fun checkCode(reqSn: String, code: String) {
        // Throws if no view is attached, before the loading indicator shows or any request starts.
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.checkBankCardCode(reqSn, code)
                .subscribe({ result ->
                    view?.hideLoading()
                    if (result.status == successStatus) {
                        view?.onSuccess(result)
                    } else {
                        view?.onFailure(result)
                    }
                }) { throwable ->
                    view?.hideLoading()
                    view?.showError(HttpExceptionUtil.getErrorMessage(throwable),
                            HttpExceptionUtil.getErrorCode(throwable))
                }
        // Registered so that detachView disposes it and no late callback reaches a departed view.
        this.addDisposable(disposable)
    }

}
