/*
 * Sends the current and new withdrawal password to the model's changePassword stream and turns its
 * single reply or error into ChangeWithdrawPasswordView callbacks.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 修改密码 Presenter
 */
class ChangeWithdrawPasswordPresenter : BasePresenter<ViewContracts.ChangeWithdrawPasswordView>() {

    fun changePassword(password : String,newPassword: String)
    {
        checkViewAttached()
        // view is read with a safe call each time, so if no view is attached when the reply
        // arrives the callbacks are skipped while the request itself still runs to the end.
        view?.showLoading()
        val disposable = mModel
                .changePassword(password, newPassword)
                .subscribe(Consumer { entity ->
                    view?.hideLoading()
                    if (entity.status == successStatus)
                        view?.onSuccess(entity)
                    else
                        view?.onFailure(entity)
                }, Consumer { error ->
                    view?.hideLoading()
                    view?.showError(HttpExceptionUtil.getErrorMessage(error),
                            HttpExceptionUtil.getErrorCode(error))
                })
        addDisposable(disposable)
    }
}
