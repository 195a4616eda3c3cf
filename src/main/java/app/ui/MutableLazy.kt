package app.ui

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property computed by [initializer] on first read, unless a value was set before; later sets
 * replace it.
 */
class MutableLazy<T>(private val initializer: () -> T) : ReadWriteProperty<Any?, T> {

    private var initialized = false
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (!initialized) {
            value = initializer()
            initialized = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        initialized = true
    }
}
