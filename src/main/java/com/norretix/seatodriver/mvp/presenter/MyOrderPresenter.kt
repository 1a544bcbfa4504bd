/*
 * Fetches one page of the my-order list through mModel and reports it to a MyOrderListView.
 * loadMyOrders shows loading, subscribes to getMyOrderList, hides loading on either outcome, then
 * routes the result by status or maps the error through HttpExceptionUtil. The subscription is
 * handed to addDisposable on the base presenter.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.MyOrderListView
import com.norretix.seatodriver.util.HttpExceptionUtil

class MyOrderPresenter : BasePresenter<MyOrderListView>() {

    fun loadMyOrders(page: Int, pageSize: Int) {
        checkViewAttached()
        view?.showLoading()
        // page and pageSize go to getMyOrderList unchanged, and no zero or range check happens
        // here.
        val disposable = mModel.getMyOrderList(page, pageSize)
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Any status other than successStatus goes to onFailure with the
                            // whole result, so a server-side refusal is not reported through
                            // showError.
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
