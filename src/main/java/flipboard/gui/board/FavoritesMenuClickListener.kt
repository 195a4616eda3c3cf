/*
 * Handles a tap on a favorite's menu button in the reorder dialog. It first puts the dialog into
 * reordering mode. For an editable section it then shows a popup offering both remove-from-home
 * and delete. Otherwise it goes straight to the holder's remove prompt.
 */
package flipboard.gui.board

import android.view.View
import flipboard.app.R
import flipboard.gui.PopupMenuWrapper
import flipboard.gui.board.FavoritesReorderDialog.FavoritesReorderRecyclerViewAdapter.FavoritesReorderViewHolder
import flipboard.service.Section

internal class FavoritesMenuClickListener(
        private val holder: FavoritesReorderViewHolder, private val canEdit: Boolean,
        private val section: Section) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = holder.adapter.dialog
        dialog.setReordering(true)
        if (canEdit) {
            // An editable section can also be deleted, so offer both actions in a menu.
            val menu = PopupMenuWrapper(dialog.activity, view)
            menu.addItem(dialog.activity.getString(R.string.action_sheet_remove_from_home)) {
                holder.showRemoveMenu(section)
            }
            menu.addItem(dialog.activity.getString(R.string.action_sheet_delete_section)) {
                holder.showDeleteMenu(section)
            }
            menu.show()
        } else {
            // A section that can't be edited only offers removal from home, so no popup is built.
            holder.showRemoveMenu(section)
        }
    }
}
