package app.ui

import io.reactivex.Observable
import io.reactivex.Single

fun <T> observeOnMainThread(observable: Observable<T>): Observable<T> = observable.observeOnMainThread()
fun <T> observeOnMainThread(single: Single<T>): Single<T> = single.observeOnMainThread()
fun <T> subscribeOnIo(observable: Observable<T>): Observable<T> = observable.subscribeOnIo()
fun <T> subscribeOnIo(single: Single<T>): Single<T> = single.subscribeOnIo()
fun <T> observeOnIo(observable: Observable<T>): Observable<T> = observable.observeOnIo()
fun <T> observeOnIo(single: Single<T>): Single<T> = single.observeOnIo()
fun <T> observeOnComputation(observable: Observable<T>): Observable<T> = observable.observeOnComputation()
fun <T> observeOnComputation(single: Single<T>): Single<T> = single.observeOnComputation()
fun <T> subscribeOnComputation(observable: Observable<T>): Observable<T> = observable.subscribeOnComputation()
fun <T> subscribeOnComputation(single: Single<T>): Single<T> = single.subscribeOnComputation()
