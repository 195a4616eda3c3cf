package flipboard.gui.section

import android.view.View

/**
 * Shows or hides (GONE) a view.
 */
object VisibilityHelper {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
