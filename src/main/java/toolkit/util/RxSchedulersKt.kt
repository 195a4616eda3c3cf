package toolkit.util

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// observeMain: Operators after this, and the subscriber, run on the Android main thread.
fun <T> Observable<T>.observeMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())
fun <T> Single<T>.observeMain(): Single<T> = observeOn(AndroidSchedulers.mainThread())
fun <T> Maybe<T>.observeMain(): Maybe<T> = observeOn(AndroidSchedulers.mainThread())
fun <T> Flowable<T>.observeMain(): Flowable<T> = observeOn(AndroidSchedulers.mainThread())
fun Completable.observeMain(): Completable = observeOn(AndroidSchedulers.mainThread())

// subscribeIo: The subscription (and so the upstream work) runs on the IO thread pool.
fun <T> Observable<T>.subscribeIo(): Observable<T> = subscribeOn(Schedulers.io())
fun <T> Single<T>.subscribeIo(): Single<T> = subscribeOn(Schedulers.io())
fun <T> Maybe<T>.subscribeIo(): Maybe<T> = subscribeOn(Schedulers.io())
fun <T> Flowable<T>.subscribeIo(): Flowable<T> = subscribeOn(Schedulers.io())
fun Completable.subscribeIo(): Completable = subscribeOn(Schedulers.io())

// subscribeIoObserveMain: The upstream work runs on the IO thread pool; operators after this, and the subscriber, on the main thread.
fun <T> Observable<T>.subscribeIoObserveMain(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
fun <T> Single<T>.subscribeIoObserveMain(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
fun <T> Maybe<T>.subscribeIoObserveMain(): Maybe<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
fun <T> Flowable<T>.subscribeIoObserveMain(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
fun Completable.subscribeIoObserveMain(): Completable = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
