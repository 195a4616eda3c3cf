/*
 * Implemented by DiskPersister, which keeps one file per key, and by MemoryBackedPersister, which
 * caches another persister in memory.
 */
package flipboard.toolbox.persist

import java.lang.reflect.Type

/**
 * Stores values under string keys.
 */
interface Persister {
    fun <T> read(key: String, type: Type): T?

    fun <T> read(key: String, type: Class<T>): T? = read<T>(key, type as Type)

    fun write(key: String, value: Any?)

    fun remove(key: String)

    fun clear()
}
