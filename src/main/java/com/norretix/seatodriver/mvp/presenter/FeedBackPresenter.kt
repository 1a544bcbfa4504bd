/*
 * Submits one feedback through the model and reports the outcome to the attached view. Loading is
 * shown before the call and hidden on both result paths. Every callback goes through view?, so it
 * is skipped once the view is gone, and the subscription is passed to addDisposable.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

class FeedBackPresenter : BasePresenter<ViewContracts.FeedBackView>() {

    fun submitFeedback(categoryId: String, categoryName: String, content: String) {
        checkViewAttached()
        view?.showLoading()
        
        val disposable = mModel.submitFeedback(categoryId, categoryName, content)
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
