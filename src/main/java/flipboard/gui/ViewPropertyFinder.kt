package flipboard.gui

import android.view.View
import kotlin.reflect.KProperty

/**
 * Finds the view [id] for a bound property through [finder]; a missing view throws, naming the
 * property.
 */
internal class ViewPropertyFinder<T, V : View>(
    private val finder: (T, Int) -> View?,
    private val id: Int
) : (T, KProperty<*>) -> V {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(owner: T, property: KProperty<*>): V {
        return (finder(owner, id) ?: id.throwViewNotFound(property)) as V
    }
}
