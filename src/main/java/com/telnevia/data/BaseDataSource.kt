/*
 * Base for data sources that wraps Rx streams with the shared scheduler transformers from
 * SchedulerUtils and keeps every subscription it is handed in one CompositeDisposable. Subclasses
 * pass a stream through compose, subscribe, register the result with addDisposable, and clear
 * disposes all of them together.
 */
package com.telnevia.data

import com.snail.network.utils.SchedulerUtils

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseDataSource : DataSource {

    /**
     * Holds subscriptions until clear; after clear it still accepts new ones.
     */
    private val disposable = CompositeDisposable()

    protected fun <T> compose(single: Single<T>): Single<T> {
        return single.compose(SchedulerUtils.applyGeneralSingleSchedulers())
    }

    protected fun compose(completable: Completable): Completable {
        return completable.compose(SchedulerUtils.applyGeneralCompletableSchedulers())
    }

    protected fun <T> compose(flowable: Flowable<T>): Flowable<T> {
        return flowable.compose(SchedulerUtils.applyGeneralFlowableSchedulers())
    }

    protected fun <T> compose(observable: Observable<T>): Observable<T> {
        return observable.compose(SchedulerUtils.applyGeneralObservableSchedulers())
    }

    protected fun addDisposable(disposable: Disposable) {
        this.disposable.add(disposable)
    }

    override fun clear() {
        disposable.clear()
    }
}
