/*
 * Static helpers that move where an observable's subscriber or its upstream work runs.
 */
package app.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtil {
    @JvmStatic
    fun <T> observeOnMainThread(observable: Observable<T>): Observable<T> = observable.observeOn(AndroidSchedulers.mainThread())

    /**
     * Only the upstream moves to IO; add observeOnMainThread to get results on the main thread.
     */
    @JvmStatic
    fun <T> subscribeOnIo(observable: Observable<T>): Observable<T> = observable.subscribeOn(Schedulers.io())
}
