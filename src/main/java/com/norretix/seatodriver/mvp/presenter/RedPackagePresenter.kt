package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.RedPackageListView
import com.norretix.seatodriver.util.HttpExceptionUtil

class RedPackagePresenter : BasePresenter<RedPackageListView>() {

    fun loadRedPackages(page: Int, pageSize: Int) {
        checkViewAttached()
        getView()?.showLoading()
        // page and pageSize are passed through as given, with no bounds check here.
        val disposable = getMainModel().getRedPackages(page, pageSize)
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // Any status other than getSuccessStatus() goes to onFailure;
                            // showError receives only errors the stream emits.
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
        // The subscription is handed to addDisposable so the presenter keeps it and it is not left
        // without an owner.
        addDisposable(disposable)
    }

}
