package flipboard.gui.section

import android.view.View

internal class ActionClickListener(private val item: SidebarEntry) : View.OnClickListener {

    /**
     * Throws ClassCastException unless the item is a SidebarItem. A null onSecondaryClick makes
     * the click do nothing.
     */
    override fun onClick(view: View) {
        // Runs the item's secondary action, if any
        (item as SidebarItem).onSecondaryClick?.invoke()
    }
}
