/*
 * Filters out the NoValue.get() marker, which FirstAvailableItemSelector returns when no item
 * remains.
 */
package flipboard.gui.section

import app.ui.NoValue
import io.reactivex.functions.Predicate

object NotNoValuePredicate : Predicate<Any> {

    override fun test(it: Any): Boolean {
        return it != NoValue.get()
    }
}
