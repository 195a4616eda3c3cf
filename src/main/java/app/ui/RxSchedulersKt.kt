package app.ui

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Operators after this, and the subscriber, run on the Android main thread. */
fun <T> Observable<T>.observeOnMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/** The upstream work runs on the IO thread pool; operators after this, and the subscriber, on the main thread. */
fun <T> Observable<T>.subscribeIoObserveMain(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
