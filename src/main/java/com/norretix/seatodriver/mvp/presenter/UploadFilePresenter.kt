/*
 * Uploads one File with its name and type through the model's uploadFile stream and reports the
 * reply to the UploadResultView.
 */
package com.norretix.seatodriver.mvp.presenter

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.util.HttpExceptionUtil
import io.reactivex.functions.Consumer
import java.io.File

class UploadFilePresenter : BasePresenter<ViewContracts.UploadResultView>() {

    /**
     * The file is passed on as given; no existence or size check happens before the request.
     */
    fun uploadFile(name : String,type : String,file : File)
    {
        checkViewAttached()
        view?.showLoading()
        val disposable = mModel
                .uploadFile(name, type, file)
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
