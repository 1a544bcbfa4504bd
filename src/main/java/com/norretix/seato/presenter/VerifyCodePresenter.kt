/*
 * Checks a verification code through mModel.verifyCode and reports to the attached VerifyCodeView,
 * with the same loading, status-based onSuccess or onFailure, and showError handling as the other
 * presenters here.
 */
package com.norretix.seato.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.util.HttpExceptionUtil

/**
 * 功能描述：验证
 */
class VerifyCodePresenter : BasePresenter<ViewContracts.VerifyCodeView>() {
    /**
     * 验证
     */
    fun verifyCode(code: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.verifyCode(code).subscribe({ entity: HttpResultEntity<String> ->
            view?.hideLoading()
            if (entity.status == successStatus) {
                view?.onSuccess(entity)
            } else {
                view?.onFailure(entity)
            }
        }) { throwable: Throwable ->
            view?.hideLoading()
            view?.showError(HttpExceptionUtil.getErrorMessage(throwable), HttpExceptionUtil.getErrorCode(throwable))
        }
        // The subscription is handed to addDisposable, so the base presenter keeps it registered
        // instead of leaving it untracked.
        addDisposable(disposable)
    }
}
