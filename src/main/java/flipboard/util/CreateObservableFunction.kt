package flipboard.util

import flipboard.model.UserInfo
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Maps any upstream value to the given request, so the request starts only once that value
 * arrives.
 */
internal class CreateObservableFunction<T : Any>(private val createObservable: Observable<UserInfo>) : Function<T, Observable<UserInfo>> {
    override fun apply(ignored: T): Observable<UserInfo> = createObservable
}
