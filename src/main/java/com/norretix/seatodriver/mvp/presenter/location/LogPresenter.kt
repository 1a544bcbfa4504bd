/*
 * Submits a stage and title as a log event through mLocationModel and reports the outcome to the
 * attached LogView.
 */
package com.norretix.seatodriver.mvp.presenter.location

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.LocationContracts
import com.norretix.seatodriver.util.HttpExceptionUtil

class LogPresenter : BasePresenter<LocationContracts.LogView>() {
    fun submitLog(stage: String,title: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mLocationModel.uploadLogEvent(stage,title)
            .subscribe({ result ->

            view?.hideLoading()
                if(result.status == successStatus){
                    view?.onSuccess(result)
                }else{
                    view?.onFailure(result)
                }
            },{ throwable ->
                view?.hideLoading()
                // HttpExceptionUtil turns the throwable into a message and a code; network or
                // parse failures land here, not in onFailure.
                view?.showError(HttpExceptionUtil.getErrorMessage(throwable),HttpExceptionUtil.getErrorCode(throwable))
            })

        // Nothing here cancels an earlier submission.
        addDisposable(disposable)
    }
}
