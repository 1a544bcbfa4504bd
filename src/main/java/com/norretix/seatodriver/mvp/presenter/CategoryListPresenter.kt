/*
 * Loads the categories for pid via mModel and forwards the outcome to a CategoryListView, with
 * loading shown before the request and cleared in both the reply and the error callbacks.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

class CategoryListPresenter : BasePresenter<ViewContracts.CategoryListView>() {

    fun loadCategories(pid: String) {
        checkViewAttached()
        view?.showLoading()
        
        // No scheduler is chosen here, so the callbacks run on whatever thread mModel's stream
        // delivers on.
        val disposable = mModel.getCategoryList(pid)
            .subscribe(Consumer { entity ->
                view?.hideLoading()
                if (entity.status == successStatus) {
                    view?.onSuccess(entity)
                } else {
                    view?.onFailure(entity)
                }
            }, Consumer { t ->
                view?.hideLoading()
                view?.showError(HttpExceptionUtil.getErrorMessage(t), HttpExceptionUtil.getErrorCode(t))
            })
        addDisposable(disposable)
    }
}
