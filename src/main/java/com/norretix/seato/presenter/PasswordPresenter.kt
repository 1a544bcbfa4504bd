/*
 * Resets the pay password via mModel.resetPayPassword and reports to the attached PasswordView: a
 * status equal to successStatus goes to onSuccess, any other status to onFailure, and a thrown
 * error to showError.
 */
package com.norretix.seato.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.util.HttpExceptionUtil

/**
 * 功能描述：密码
 */
class PasswordPresenter : BasePresenter<ViewContracts.PasswordView>() {
    /**
     * 验证
     */
    fun submitPassword(password: String) {
        checkViewAttached()
        view?.showLoading()
        // view is read with ?. in both callbacks, so if it is null when the response arrives, the
        // result is dropped without a crash.
        val disposable = mModel.resetPayPassword(password).subscribe({ entity: HttpResultEntity<String> ->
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
        addDisposable(disposable)
    }
}
