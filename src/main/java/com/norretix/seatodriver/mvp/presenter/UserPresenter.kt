package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.UserInfoView
import com.norretix.seatodriver.util.HttpExceptionUtil

class UserPresenter : BasePresenter<UserInfoView>() {

    fun hasView() {
        checkViewAttached()
        getView()?.showLoading()
        val disposable = getMainModel().getUserInfo()
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // A non-success status is sent to onFailure, not showError.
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
