/*
 * Lets callers add popup menu items together with their click actions. Each added MenuItem maps to
 * its lambda, and the single listener set at construction looks up the clicked item in that map.
 * Items are added first, then show() displays the menu.
 */
package flipboard.gui

import android.content.Context
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.PopupMenu
import android.view.MenuItem
import android.view.View

class PopupMenuWrapper(context: Context, anchor: View) {
    private val popupMenu = PopupMenu(context, anchor)
    private val menuItemHandlers: MutableMap<MenuItem, () -> Unit> = mutableMapOf()

    init {
        popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
            val action = menuItemHandlers[item]
            action?.invoke()
            // Returning true only for a known item tells PopupMenu the click was consumed.
            return@OnMenuItemClickListener action != null
        })
    }

    fun addItem(menuId: Int, menuEnabled: Boolean = true, onClick: () -> Unit) {
        // Menu.add(int) treats menuId as a string resource id for the title.
        val menuItem = popupMenu.menu.add(menuId)
                .setEnabled(menuEnabled)
        // The title doubles as the accessibility description.
        MenuItemCompat.setContentDescription(menuItem, menuItem.title)
        menuItemHandlers[menuItem] = onClick
    }

    /**
     * Takes a literal title; the item keeps the default enabled state.
     */
    fun addItem(title: String, onClick: () -> Unit) {
        val menuItem = popupMenu.menu.add(title)
        MenuItemCompat.setContentDescription(menuItem, menuItem.title)
        menuItemHandlers[menuItem] = onClick
    }

    fun show() {
        popupMenu.show()
    }

}
