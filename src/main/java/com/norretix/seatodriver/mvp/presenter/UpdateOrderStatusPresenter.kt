/*
 * Reports an order's new status, with category, image, remark and location, through the model's
 * updateOrderStatus stream and relays the result to the attached view.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * Bound to UpdateOrderStatusView, so onSuccess and onFailure go through that contract's callbacks.
 */
class UpdateOrderStatusPresenter : BasePresenter<ViewContracts.UpdateOrderStatusView>() {

    fun updateOrderStatus(id : String,categoryId : String,categoryName : String,image : String,remark : String,longitude : String,latitude : String)
    {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel
                .updateOrderStatus(id, categoryId, categoryName, image, remark, longitude, latitude)
                .subscribe(Consumer { entity ->
                    view?.hideLoading()
                    // Success is decided only by comparing status with successStatus.
                    if (entity.status == successStatus)
                        view?.onSuccess(entity)
                    else
                        view?.onFailure(entity)
                }, Consumer { error ->
                    view?.hideLoading()
                    view?.showError(HttpExceptionUtil.getErrorMessage(error),
                            HttpExceptionUtil.getErrorCode(error))
                })
        // Keeps the subscription so a pending order-status update can be cancelled with the
        // presenter.
        addDisposable(disposable)
    }
}
