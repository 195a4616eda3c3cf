package flipboard.io

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class NetworkRequestTransformer<T>(private val networkManager: NetworkManager, private val requestType: String): ObservableTransformer<T, T> {

    /**
     * The counter rises on subscribe and falls on completion, error or dispose.
     */
    override fun apply(original: Observable<T>): Observable<T> = original
            .doOnSubscribe {
                networkManager.requestCounter.incrementAndGet()
            }.doFinally {
                networkManager.requestCounter.decrementAndGet()
            }

}
