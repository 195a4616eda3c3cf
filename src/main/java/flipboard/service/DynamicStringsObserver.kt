/*
 * Receives the dynamic strings file from CachedFile and passes its bytes to LocalizedStringsLoader
 * through the owner's async runner. Maintenance and error callbacks only log a warning.
 */
package flipboard.service

class DynamicStringsObserver constructor(internal val owner: FlipboardManager) : CachedFile.Observer {

    override fun onLoaded(name: String, data: ByteArray, fromCache: Boolean) {
        owner.runAsync(Runnable(LocalizedStringsLoader(this, name, fromCache, data)))
    }

    override fun onMaintenance(msg: String) {
        owner.logger.warn("fail loading dynamicStrings, maintenance: %s", msg)
    }

    override fun onError(msg: String) {
        owner.logger.warn("fail loading dynamicStrings: %s", msg)
    }
}
