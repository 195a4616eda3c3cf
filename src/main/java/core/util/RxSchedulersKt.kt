package core.util

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// observeOnIo: Operators after this, and the subscriber, run on the IO thread pool.
fun <T> Observable<T>.observeOnIo(): Observable<T> = observeOn(Schedulers.io())
fun <T> Single<T>.observeOnIo(): Single<T> = observeOn(Schedulers.io())
fun <T> Maybe<T>.observeOnIo(): Maybe<T> = observeOn(Schedulers.io())
fun <T> Flowable<T>.observeOnIo(): Flowable<T> = observeOn(Schedulers.io())
fun Completable.observeOnIo(): Completable = observeOn(Schedulers.io())
