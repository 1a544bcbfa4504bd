/*
 * Requests version info from mModel and reports it to a VersionView, following the same sequence
 * of showing loading, hiding it, routing by status and mapping errors as the other presenters.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.VersionView
import com.norretix.seatodriver.util.HttpExceptionUtil

class VersionPresenter : BasePresenter<VersionView>() {

    fun loadVersion() {
        // checkViewAttached runs before any view call, so the attach check comes ahead of
        // showLoading, and the view?. calls are still skipped if view is null.
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.getVersionInfo()
                .subscribe(
                        { result ->
                            view?.hideLoading()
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
        addDisposable(disposable)
    }

}
