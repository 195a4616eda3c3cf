package app.ui

/**
 * Keeps spare objects (views, view holders) by key for reuse, at most [maxPerKey] for each key.
 *
 * @param initialKeys how many keys to make room for at first
 */
open class ViewPool<K>(initialKeys: Int, private val maxPerKey: Int) {

    private val pool = HashMap<K, ArrayDeque<Any>>(Math.max(initialKeys, 1))

    /** Keeps [item] for reuse under [key], unless that key already holds the maximum. */
    fun put(key: K, item: Any) {
        val items = pool.getOrPut(key) { ArrayDeque() }
        if (items.size < maxPerKey && items.none { it === item }) {
            items.addLast(item)
        }
    }

    fun recycle(key: K, item: Any) = put(key, item)

    /** Takes a kept object of [type] out of the pool; null when there is none. */
    fun <T> get(key: K, type: Class<T>): T? {
        val items = pool[key] ?: return null
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (type.isInstance(item)) {
                iterator.remove()
                return type.cast(item)
            }
        }
        return null
    }

    fun <T> obtain(key: K, type: Class<T>): T? = get(key, type)
}
