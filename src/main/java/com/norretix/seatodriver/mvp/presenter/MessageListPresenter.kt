/*
 * Requests a page of messages and passes the reply to a MessageListView; loading is shown before
 * the call and hidden first thing in each subscriber callback, before the result is reported.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 消息列表 Presenter
 */
class MessageListPresenter : BasePresenter<ViewContracts.MessageListView>() {

    fun loadMessages(page: Int, pageSize: Int) {
        checkViewAttached()
        // Each view call is a safe call, so it is skipped without error if view is null.
        view?.showLoading()

        val disposable = mModel.getMessageList(page, pageSize)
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
