/*
 * Loads the detail of one order by id and delivers it to a MyOrderDetailView: successStatus
 * replies go to onSuccess, other statuses go to onFailure, and errors go to showError after
 * loading is hidden.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 我的订单详情 Presenter
 */
class MyOrderDetailPresenter : BasePresenter<ViewContracts.MyOrderDetailView>() {

    fun loadOrderDetail(id: String) {
        checkViewAttached()
        view?.showLoading()

        val disposable = mModel.getMyOrderDetail(id)
            .subscribe(Consumer { entity ->
                view?.hideLoading()
                // Only an exact match with successStatus counts as success, and every other status
                // goes to onFailure.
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
