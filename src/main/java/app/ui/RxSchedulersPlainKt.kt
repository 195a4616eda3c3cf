/*
 * Plain functions that take the observable as an argument, hand it to the scheduler extension of
 * the same name and return that extension's result unchanged.
 */
package app.ui

import io.reactivex.Observable

fun <T> observeOnMainThread(observable: Observable<T>): Observable<T> = observable.observeOnMainThread()
fun <T> subscribeOnIo(observable: Observable<T>): Observable<T> = observable.subscribeOnIo()
fun <T> observeOnIo(observable: Observable<T>): Observable<T> = observable.observeOnIo()
fun <T> observeOnComputation(observable: Observable<T>): Observable<T> = observable.observeOnComputation()
fun <T> subscribeOnComputation(observable: Observable<T>): Observable<T> = observable.subscribeOnComputation()
