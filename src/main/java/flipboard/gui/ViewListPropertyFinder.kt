package flipboard.gui

import android.view.View
import kotlin.reflect.KProperty

/**
 * Finds every view in [ids] for a bound list property through [finder]; a missing view throws,
 * naming the property.
 */
internal class ViewListPropertyFinder<T, V : View>(
    private val ids: IntArray,
    private val finder: (T, Int) -> View?
) : (T, KProperty<*>) -> List<V> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(owner: T, property: KProperty<*>): List<V> {
        return ids.map { id -> (finder(owner, id) ?: id.throwViewNotFound(property)) as V }
    }
}
