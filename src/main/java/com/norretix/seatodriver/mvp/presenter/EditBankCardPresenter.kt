/*
 * Sends edited bank-card details to the model's submitBankCardInfo stream and reports the reply to
 * the EditBankCardView through loading, success, failure and error callbacks.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer

/**
 * Bound to EditBankCardView; the card is identified by id, and the holder name and ID number are
 * sent with the other fields.
 */
class EditBankCardPresenter : BasePresenter<ViewContracts.EditBankCardView>() {

    fun editBankCard(id : String,name : String,idCard : String,bank : String,openBank : String,bankCard :String,cardType : Int,bankId : String,areaId : String)
    {
        checkViewAttached()
        view?.showLoading()
        // The model call used here is submitBankCardInfo, not an edit-named method; the nine
        // values go in the order editBankCard receives them.
        val disposable = mModel
                .submitBankCardInfo(id, name, idCard, bank, openBank, bankCard, cardType, bankId, areaId)
                .subscribe(Consumer { entity ->
                    view?.hideLoading()
                    if (entity.status == successStatus)
                        view?.onSuccess(entity)
                    else
                        view?.onFailure(entity)
                }, Consumer { error ->
                    view?.hideLoading()
                    // HttpExceptionUtil turns the throwable into a message and a code, and both
                    // are handed to showError together.
                    view?.showError(HttpExceptionUtil.getErrorMessage(error),
                            HttpExceptionUtil.getErrorCode(error))
                })
        addDisposable(disposable)
    }
}
