/*
 * Hands each cached file received to ServiceRegistry.loadServices.
 */
package flipboard.service

import io.reactivex.functions.Consumer

object ResultForwarder : Consumer<CachedFile> {
    override fun accept(cachedFile: CachedFile) {
        ServiceRegistry.loadServices(cachedFile)
    }
}
