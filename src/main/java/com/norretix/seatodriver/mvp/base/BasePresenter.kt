/*
 * Shared base for presenters: it holds the attached view, two lazily built API models and a
 * CompositeDisposable of subscriptions. Subclasses call checkViewAttached first, register each
 * subscription with addDisposable, and detachView clears the view and disposes them all.
 */
package com.norretix.seatodriver.mvp.base

import com.norretix.seatodriver.mvp.model.LocationApiModel
import com.norretix.seatodriver.mvp.model.DriverApiModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base presenter
 */
open class BasePresenter<T : BaseView> {

    /**
     * Built on first access, so a presenter that never calls this API never creates the model.
     */
    val mModel: DriverApiModel by lazy {
        DriverApiModel()
    }

    val mLocationModel: LocationApiModel by lazy {
        LocationApiModel()
    }

    var view: T? = null
        private set

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Subclasses compare result.status with this value to choose between onSuccess and onFailure.
     */
    val successStatus = "succ"

    private val hasView: Boolean
        get() = view != null

    open fun attachView(view: T) {
        this.view = view
    }

    fun addDisposable(disposable: Disposable) {
        this.disposables.add(disposable)
    }

    open fun detachView() {
        this.view = null
        // Once disposed, a CompositeDisposable disposes anything added later right away. A
        // presenter reattached after detachView therefore has its new requests cancelled.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    fun checkViewAttached() {
        if (!hasView) throw ViewNotAttachedException()
    }

    private class ViewNotAttachedException internal constructor() : RuntimeException("Please call IPresenter.attachView(IBaseView) before" + " requesting data to the IPresenter")

}
