package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.VersionView
import com.norretix.seatodriver.util.HttpExceptionUtil

class VersionPresenter : BasePresenter<VersionView>() {

    fun hasView() {
        checkViewAttached()
        getView()?.showLoading()
        val disposable = getMainModel().getVersion()
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // A non-success status is sent to onFailure rather than showError.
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
