package flipboard.service

/**
 * Least-recently-used eviction relies on accessOrder being true. With false, the oldest inserted
 * entry is evicted instead.
 */
internal class StringLruCache(initialCapacity: Int, loadFactor: Float, accessOrder: Boolean) : LinkedHashMap<String, String>(initialCapacity, loadFactor, accessOrder) {
    // drops the least recently used entry once more than 1000 are stored
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>) = size > 1000
}
