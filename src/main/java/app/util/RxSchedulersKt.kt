package app.util

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// observeOnMainThread: Operators after this, and the subscriber, run on the Android main thread.
fun <T> Observable<T>.observeOnMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())
fun <T> Single<T>.observeOnMainThread(): Single<T> = observeOn(AndroidSchedulers.mainThread())
fun <T> Maybe<T>.observeOnMainThread(): Maybe<T> = observeOn(AndroidSchedulers.mainThread())
fun <T> Flowable<T>.observeOnMainThread(): Flowable<T> = observeOn(AndroidSchedulers.mainThread())
fun Completable.observeOnMainThread(): Completable = observeOn(AndroidSchedulers.mainThread())

// subscribeOnIo: The subscription (and so the upstream work) runs on the IO thread pool.
fun <T> Observable<T>.subscribeOnIo(): Observable<T> = subscribeOn(Schedulers.io())
fun <T> Single<T>.subscribeOnIo(): Single<T> = subscribeOn(Schedulers.io())
fun <T> Maybe<T>.subscribeOnIo(): Maybe<T> = subscribeOn(Schedulers.io())
fun <T> Flowable<T>.subscribeOnIo(): Flowable<T> = subscribeOn(Schedulers.io())
fun Completable.subscribeOnIo(): Completable = subscribeOn(Schedulers.io())

// observeOnIo: Operators after this, and the subscriber, run on the IO thread pool.
fun <T> Observable<T>.observeOnIo(): Observable<T> = observeOn(Schedulers.io())
fun <T> Single<T>.observeOnIo(): Single<T> = observeOn(Schedulers.io())
fun <T> Maybe<T>.observeOnIo(): Maybe<T> = observeOn(Schedulers.io())
fun <T> Flowable<T>.observeOnIo(): Flowable<T> = observeOn(Schedulers.io())
fun Completable.observeOnIo(): Completable = observeOn(Schedulers.io())

// subscribeOnComputation: The subscription runs on the computation thread pool.
fun <T> Observable<T>.subscribeOnComputation(): Observable<T> = subscribeOn(Schedulers.computation())
fun <T> Single<T>.subscribeOnComputation(): Single<T> = subscribeOn(Schedulers.computation())
fun <T> Maybe<T>.subscribeOnComputation(): Maybe<T> = subscribeOn(Schedulers.computation())
fun <T> Flowable<T>.subscribeOnComputation(): Flowable<T> = subscribeOn(Schedulers.computation())
fun Completable.subscribeOnComputation(): Completable = subscribeOn(Schedulers.computation())

// observeOnComputation: Operators after this, and the subscriber, run on the computation thread pool.
fun <T> Observable<T>.observeOnComputation(): Observable<T> = observeOn(Schedulers.computation())
fun <T> Single<T>.observeOnComputation(): Single<T> = observeOn(Schedulers.computation())
fun <T> Maybe<T>.observeOnComputation(): Maybe<T> = observeOn(Schedulers.computation())
fun <T> Flowable<T>.observeOnComputation(): Flowable<T> = observeOn(Schedulers.computation())
fun Completable.observeOnComputation(): Completable = observeOn(Schedulers.computation())
