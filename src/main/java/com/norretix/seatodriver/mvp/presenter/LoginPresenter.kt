/*
 * Runs a login request for the attached LoginView, showing loading while it runs and routing the
 * reply to the success, failure or error callback.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil

class LoginPresenter : BasePresenter<ViewContracts.LoginView>() {
    fun login(mobile: String, code: String) {

        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.login(mobile, code)
            .subscribe({ loginEntity ->
                view?.hideLoading()
                // A reply that arrives but carries a non-success status goes to onFailure; only
                // thrown errors reach showError.
                if(loginEntity.status == successStatus){
                    view?.onSuccess(loginEntity)
                }else{
                    view?.onFailure(loginEntity)
                }
            },{ throwable ->
                view?.hideLoading()
                view?.showError(HttpExceptionUtil.getErrorMessage(throwable),HttpExceptionUtil.getErrorCode(throwable))
            })

        addDisposable(disposable)
    }

}
