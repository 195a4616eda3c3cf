package flipboard.service

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * When a refresh may be answered from the cache, counts it as a request in flight once it is
 * subscribed; RefreshEndRunnable counts it down at the end.
 */
internal class CacheLoadHandler(private val canUseCache: Boolean) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        if (canUseCache) {
            FlipboardManager.instance.networkManager2.requestCounter.incrementAndGet()
        }
    }
}
