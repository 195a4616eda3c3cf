package flipboard.toolbox.persist

import java.lang.reflect.Type

/**
 * Keeps the values it has read or written in memory as well, in front of the backing persister.
 */
class MemoryBackedPersister(private val backing: Persister) : Persister {
    private val memory = HashMap<String, Any?>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun <T> read(key: String, type: Type): T? {
        if (memory.containsKey(key)) {
            return memory[key] as T?
        }
        val value = backing.read<T>(key, type)
        memory[key] = value
        return value
    }

    @Synchronized
    override fun write(key: String, value: Any?) {
        memory[key] = value
        backing.write(key, value)
    }

    @Synchronized
    override fun remove(key: String) {
        memory.remove(key)
        backing.remove(key)
    }

    @Synchronized
    override fun clear() {
        memory.clear()
        backing.clear()
    }
}
