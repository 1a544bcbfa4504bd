/*
 * Fetches areas for an id and type from mModel and routes the reply to an AreaListView; the
 * loading indicator is shown before the request and hidden on both the reply and the error path.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

class AreaListPresenter : BasePresenter<ViewContracts.AreaListView>() {

    /**
     * Loads the areas under id. type is passed through unchecked.
     */
    fun loadAreas(id: String, type: Int) {
        checkViewAttached()
        view?.showLoading()
        
        val disposable = mModel.getAreaList(id, type)
            .subscribe(Consumer { entity ->
                view?.hideLoading()
                // A reply with any status other than successStatus still arrives through the first
                // consumer, and it is sent to onFailure.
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
