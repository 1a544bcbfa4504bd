/*
 * Creates the withdrawal password by passing the single value from setPassword to the model's
 * createPayPassword and reports the reply to the SetWithdrawPasswordView.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 设置提现密码Presenter
 */
class SetWithdrawPasswordPresenter : BasePresenter<ViewContracts.SetWithdrawPasswordView>() {

    //设置提现密码
    fun setPassword(password : String)
    {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel
                .createPayPassword(password)
                .subscribe(Consumer { entity ->
                    view?.hideLoading()
                    if (entity.status == successStatus)
                        view?.onSuccess(entity)
                    else
                        view?.onFailure(entity)
                }, Consumer {
                    // hideLoading runs before showError, so the loading state is cleared whether
                    // the request fails with a reply status or with a stream error.
                    error -> view?.hideLoading()
                    view?.showError(HttpExceptionUtil.getErrorMessage(error),
                            HttpExceptionUtil.getErrorCode(error))
                })
        addDisposable(disposable)
    }
}
