/*
 * Fetches a page of orders from mModel and reports it to an OrderListView. loadOrders shows
 * loading, subscribes to getOrderList and hides loading on either outcome. It then routes the
 * result by status, or turns the stream error into a message and code through HttpExceptionUtil.
 * The subscription goes to addDisposable.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.OrderListView
import com.norretix.seatodriver.util.HttpExceptionUtil

class OrderListPresenter : BasePresenter<OrderListView>() {

    fun loadOrders(page: Int, pageSize: Int, isPush: String) {
        checkViewAttached()
        view?.showLoading()
        // isPush is a String and, like page and pageSize, is forwarded unchanged, with no empty or
        // range check here.
        val disposable = mModel.getOrderList(page, pageSize, isPush)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Any status other than successStatus goes to onFailure with the
                            // result, so server refusals and stream errors reach different view
                            // methods.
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
