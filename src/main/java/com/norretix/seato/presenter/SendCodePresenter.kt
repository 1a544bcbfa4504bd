/*
 * Requests an account SMS code through mModel.sendAccountSms and hands the outcome to the attached
 * SendCodeView, hiding the loading indicator on both the success and error paths before anything
 * else.
 */
package com.norretix.seato.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.util.HttpExceptionUtil

/**
 * 功能描述：发送验证码
 */
class SendCodePresenter : BasePresenter<ViewContracts.SendCodeView>() {

    fun sendCode() {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.sendAccountSms().subscribe({ entity: HttpResultEntity<String> ->
            view?.hideLoading()
            if (entity.status == successStatus) {
                view?.onSuccess(entity)
            } else {
                view?.onFailure(entity)
            }
        }) { throwable: Throwable ->
            view?.hideLoading()
            // A thrown error never reaches the status check; HttpExceptionUtil derives the message
            // and code that are passed to showError.
            view?.showError(HttpExceptionUtil.getErrorMessage(throwable), HttpExceptionUtil.getErrorCode(throwable))
        }
        addDisposable(disposable)
    }
}
