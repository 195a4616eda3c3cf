package app.ui

import android.view.View
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A view property that starts at the value [defaultValue] gives on first read; setting a new
 * value lays the view out and redraws it.
 */
class ViewProperty<T>(private val defaultValue: () -> T) : ReadWriteProperty<View, T> {

    private var initialized = false
    private var value: T? = null

    override fun getValue(thisRef: View, property: KProperty<*>): T {
        if (!initialized) {
            value = defaultValue()
            initialized = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: View, property: KProperty<*>, value: T) {
        if (initialized && this.value == value) {
            return
        }
        this.value = value
        initialized = true
        thisRef.requestLayout()
        thisRef.invalidate()
    }
}
