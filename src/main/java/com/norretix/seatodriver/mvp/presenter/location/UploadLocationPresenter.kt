/*
 * Sends one position sample (coordinates, speed, bearing, time, order, driver and stage) through
 * mLocationModel.postLocation and reports the reply to the attached UploadLocationView.
 */
package com.norretix.seatodriver.mvp.presenter.location

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.LocationContracts
import com.norretix.seatodriver.util.HttpExceptionUtil

class UploadLocationPresenter : BasePresenter<LocationContracts.UploadLocationView>() {
    fun uploadLocation(
        latitude: Double,
        longitude: Double,
        speed: Float,
        bearing: Float,
        time: Long,
        orderId: String,
        driverId: String,
        stage: String
    ) {
        checkViewAttached()
        view?.showLoading()

        val disposable = mLocationModel.postLocation(latitude, longitude, speed, bearing, time, orderId, driverId, stage)
            .subscribe({ locationEntity ->
                view?.hideLoading()
                // A reply whose status differs from successStatus still counts as delivered and
                // goes to onFailure with the entity; only thrown errors reach showError.
                if(locationEntity.status == successStatus){
                    view?.onSuccess(locationEntity)
                }else{
                    view?.onFailure(locationEntity)
                }
            },{ throwable ->
                view?.hideLoading()
                view?.showError(HttpExceptionUtil.getErrorMessage(throwable),HttpExceptionUtil.getErrorCode(throwable))
            })

        // Each call subscribes anew, so frequent samples leave one Disposable per call.
        addDisposable(disposable)
    }
}
