/*
 * Requests the user info from mModel and reports it to a UserInfoView, hiding the loading state
 * before any outcome is delivered and handing the subscription to addDisposable.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts.UserInfoView
import com.norretix.seatodriver.util.HttpExceptionUtil

class UserPresenter : BasePresenter<UserInfoView>() {

    fun loadUserInfo() {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel.getUserInfo()
                .subscribe(
                        { result ->
                            view?.hideLoading()
                            // Only successStatus counts as success, and any other status goes to
                            // onFailure with the result, while stream errors go to showError
                            // below.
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
