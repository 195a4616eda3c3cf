package flipboard.gui

import android.view.View
import kotlin.reflect.KProperty

internal class ViewFinder(private val ids: IntArray, private val finder: (Any?, Int) -> View?) : (Any?, KProperty<*>) -> List<View> {
    override operator fun invoke(thisRef: Any?, desc: KProperty<*>): List<View> {
        // Ids are resolved in order, and any missing view throws, so the list always matches ids
        // in size and order.
        return ids.map { finder.invoke(thisRef, it) ?: throwViewNotFound(it, desc) }
    }
}
