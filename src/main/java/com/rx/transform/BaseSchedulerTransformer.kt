/*
 * Wraps an Observable so its subscription work runs on one scheduler and its emissions are
 * delivered on another; subclasses fix that pair through the protected constructor.
 */
package com.rx.transform

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

/**
 * 方法描述：线程变换拆分Transformer
 */
abstract class BaseSchedulerTransformer<T> protected constructor(private val subscribeOnScheduler: Scheduler, private val observeOnScheduler: Scheduler) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }
}
