/*
 * Fetches a page of red-package entries from mModel and reports it to a RedPackageListView.
 * Loading is shown before the request and hidden before either outcome is reported, and the
 * subscription goes to addDisposable.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.RedPackageListView
import com.norretix.seatodriver.util.HttpExceptionUtil

class RedPackagePresenter : BasePresenter<RedPackageListView>() {

    fun loadRedPackages(page: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.getRedPackageList(page, pageSize)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Any status other than successStatus goes to onFailure;
                            // showError receives only errors the stream emits.
                            when (result.status) {
                                successStatus -> view?.onSuccess(result)
                                else -> view?.onFailure(result)
                            }
                        },
                        { error ->
                            view?.hideLoading()
                            // The message and the code both come from the same throwable, so the
                            // view receives them as a pair for one failure.
                            view?.showError(HttpExceptionUtil.getErrorMessage(error), HttpExceptionUtil.getErrorCode(error))
                        }
                )
        addDisposable(disposable)
    }

}
