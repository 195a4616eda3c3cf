package flipboard.service

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * What the feed WebView was served from the cache, by kind: counts and bytes.
 */
object CacheStats {
    @JvmField val imageCount = AtomicInteger()
    @JvmField val flipmagCount = AtomicInteger()
    @JvmField val otherCount = AtomicInteger()
    @JvmField val imageBytes = AtomicLong()
    @JvmField val flipmagBytes = AtomicLong()
    @JvmField val otherBytes = AtomicLong()
}
