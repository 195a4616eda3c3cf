package flipboard.gui.section

import android.view.View

/**
 * Runs the row's action when it is tapped.
 */
internal class SidebarItemClickListener(private val item: SidebarItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        item.openItem()
    }
}
