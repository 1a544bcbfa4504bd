/*
 * Sends the dates string unchanged to setOnline and reports to the view. A status equal to
 * successStatus calls onSuccess, another status calls onFailure, and a thrown error calls
 * showError. The loading indicator is hidden first on each path.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil

class OnlinePresenter : BasePresenter<ViewContracts.OnlineView>() {

    fun setOnline(dates: String) {
        // Throws instead of silently requesting with no view to receive the result.
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.setOnline(dates)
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
        // Added to the base disposables so detachView ends the subscription.
        this.addDisposable(disposable)
    }

}
