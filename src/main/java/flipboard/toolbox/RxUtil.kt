package flipboard.toolbox

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object RxUtil {
    /** The work of [observable] (and of the operators chained after this) runs on the IO pool. */
    @JvmStatic
    fun <T> inBackground(observable: Observable<T>): Observable<T> = observable.subscribeOn(Schedulers.io())
}
