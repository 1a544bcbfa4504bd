package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.BannerListView
import com.norretix.seatodriver.util.HttpExceptionUtil

class BannerPresenter : BasePresenter<BannerListView>() {

    fun loadBanners(id: String,pageSize:Int) {
        checkViewAttached()
        view?.showLoading()
        // id and pageSize are passed through unchanged, with no validation here.
        val disposable = mModel.getBannerList(id,pageSize)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Any status other than successStatus goes to onFailure with the
                            // result; showError handles only stream errors.
                            when (result.status) {
                                successStatus -> view?.onSuccess(result)
                                else -> view?.onFailure(result)
                            }
                        },
                        { error ->
                            view?.hideLoading()
                            view?.showError(HttpExceptionUtil.getErrorMessage(error), HttpExceptionUtil.getErrorCode(error))
                        }
                )
        // The subscription is handed to addDisposable so the presenter keeps it.
        addDisposable(disposable)
    }

}
