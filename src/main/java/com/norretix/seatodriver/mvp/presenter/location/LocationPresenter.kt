/*
 * Loads the stored positions for an id through mLocationModel and reports them to the attached
 * LocationListView, hiding loading on both the reply and the error path.
 */
package com.norretix.seatodriver.mvp.presenter.location

import com.norretix.seatodriver.mvp.base.BasePresenter
import com.norretix.seatodriver.mvp.contract.LocationContracts
import com.norretix.seatodriver.util.HttpExceptionUtil

class LocationPresenter : BasePresenter<LocationContracts.LocationListView>() {
    fun loadLocations(id: String) {
        checkViewAttached()
        view?.showLoading()
        val disposable = mLocationModel.fetchLocations(id)
            .subscribe({ locationList ->

            view?.hideLoading()
                // Status is checked against the inherited successStatus; because view is reached
                // through ?., a view that is gone by then just gets no callback.
                if(locationList.status == successStatus){
                    view?.onSuccess(locationList)
                }else{
                    view?.onFailure(locationList)
                }
            },{ throwable ->
                view?.hideLoading()
                view?.showError(HttpExceptionUtil.getErrorMessage(throwable),HttpExceptionUtil.getErrorCode(throwable))
            })

        addDisposable(disposable)
    }

}
