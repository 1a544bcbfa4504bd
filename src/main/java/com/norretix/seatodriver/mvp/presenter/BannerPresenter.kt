package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.BannerListView
import com.norretix.seatodriver.util.HttpExceptionUtil

class BannerPresenter : BasePresenter<BannerListView>() {

    fun loadBanners(id: String,type:Int) {
        checkViewAttached()
        getView()?.showLoading()
        // id and type are passed through unchanged, with no validation here.
        val disposable = getMainModel().getBanners(id,type)
                .subscribe(
                        { result ->
                            getView()?.hideLoading()
                            // Any status other than getSuccessStatus() goes to onFailure with the
                            // result; showError handles only stream errors.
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
