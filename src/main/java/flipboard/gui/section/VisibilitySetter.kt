/*
 * Two-argument function that shows a view when true and sets it GONE, which takes no space, when
 * false.
 */
package flipboard.gui.section

import android.view.View

internal object VisibilitySetter : (View, Boolean) -> Unit {
    override fun invoke(t1: View, t2: Boolean) {
        setVisible(t1, t2)
    }

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
