package flipboard.gui

import android.view.View
import kotlin.reflect.KProperty

internal class ViewListPropertyFinder<T, V : View>(private val ids: IntArray, private val finder: (T, Int) -> View?) : (T, KProperty<*>) -> List<V> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(thisRef: T, desc: KProperty<*>): List<V> {
        // Ids are resolved in order, and any missing view throws, so the list always matches ids
        // in size and order.
        return ids.map { (finder.invoke(thisRef, it) ?: it.throwViewNotFound(desc)) as V }
    }
}
