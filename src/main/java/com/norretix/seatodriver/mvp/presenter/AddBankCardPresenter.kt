/*
 * Submits a new bank card through the model's addBankCard stream and routes the reply to the
 * AddBankCardView, using the same loading, status check and disposal steps as the other presenters
 * here.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * 添加银行卡Presenter
 */
class AddBankCardPresenter : BasePresenter<ViewContracts.AddBankCardView>() {

    fun addBankCard(name : String,idcard : String,bank : String,openBank : String,bankCard : String,cardType : Int,bankId : String,areaId : String)
    {
        checkViewAttached()
        view?.showLoading()
        // Arguments are forwarded in the order the method takes them; cardType is the only
        // non-string value and is passed on unchanged.
        val disposable = mModel
                .addBankCard(name, idcard, bank, openBank, bankCard, cardType, bankId, areaId)
                .subscribe(Consumer { entity ->
                    view?.hideLoading()
                    if (entity.status == successStatus)
                        view?.onSuccess(entity)
                    else
                        view?.onFailure(entity)
                }, Consumer { error -> view?.hideLoading()
                    view?.showError(HttpExceptionUtil.getErrorMessage(error),
                            HttpExceptionUtil.getErrorCode(error))
                })
        addDisposable(disposable)
    }
}
