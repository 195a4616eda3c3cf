/*
 * A view callback that accepts any view and ignores it.
 */
package flipboard.gui.section

import android.view.View

object NoOpViewAction : (View) -> kotlin.Unit {
    fun ignoreView(view: View) {}
    override fun invoke(item: View) {
        ignoreView(item)
    }
}
