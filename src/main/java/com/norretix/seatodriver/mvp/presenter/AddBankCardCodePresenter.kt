/*
 * Passes the card and holder details to the model's requestBankCardCode stream and reports the
 * result to the AddBankCardCodeView, showing loading first and hiding it on either a reply or an
 * error.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 进行请求短信验证码
 */
class AddBankCardCodePresenter : BasePresenter<ViewContracts.AddBankCardCodeView>() {

    fun requestBankCardCode(bankId : String,bankCard : String,name : String,idcard : String,telephone : String)
    {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel
                .requestBankCardCode(bankId, bankCard, name, idcard, telephone)
                .subscribe(Consumer { entity ->
                    view?.hideLoading()
                    // A delivered reply whose status differs from successStatus goes to onFailure
                    // with the whole entity; only stream errors reach showError.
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
