/*
 * Submits a withdrawal of money to the given bank card, with the withdrawal password, through the
 * model's submitWithdraw stream and reports the reply to the WithdrawView.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 提现 Presenter
 */
class WithdrawPresenter : BasePresenter<ViewContracts.WithdrawView>() {

    fun withdraw(bankCard : String,money : String,password : String)
    {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel
                .submitWithdraw(bankCard, money, password)
                .subscribe(Consumer { entity ->
                    view?.hideLoading()
                    if (entity.status == successStatus)
                        view?.onSuccess(entity)
                    else
                        view?.onFailure(entity)
                }, Consumer {
                    error -> view?.hideLoading()
                    view?.showError(HttpExceptionUtil.getErrorMessage(error),
                            HttpExceptionUtil.getErrorCode(error))
                })
        // addDisposable is the only place this subscription is kept; without it nothing in this
        // class could dispose it.
        addDisposable(disposable)
    }
}
