package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * Bound to CancelOrderView; images arrive as one string and are passed on as given.
 */
class CancelOrderPresenter : BasePresenter<ViewContracts.CancelOrderView>() {

    fun cancelOrder(id : String,categoryId : String,images : String,remark : String)
    {
        // Guards the later view calls against an unattached view when the request starts.
        checkViewAttached()
        // Shown before subscribing, so the whole request is covered.
        view?.showLoading()
        // All four arguments are sent as given. Empty images or remark are not refused here.
        val disposable = mModel
                .cancelOrder(id, categoryId, images, remark)
                .subscribe(Consumer { entity ->
                    view?.hideLoading()
                    // The server status, not the HTTP result, picks between onSuccess and
                    // onFailure.
                    if (entity.status == successStatus)
                        view?.onSuccess(entity)
                    else
                        view?.onFailure(entity)
                }, Consumer {
                    // Hides loading on error too, so every path ends with hideLoading.
                    error -> view?.hideLoading()
                    // Failures that never produce a reply, such as no network, are reported here
                    // rather than through onFailure.
                    view?.showError(HttpExceptionUtil.getErrorMessage(error),
                            HttpExceptionUtil.getErrorCode(error))
                })
        // Tracked so the cancel reply is dropped if the presenter is torn down.
        addDisposable(disposable)
    }
}
