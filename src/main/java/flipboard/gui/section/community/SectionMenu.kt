/*
 * Adds home and delete entries to a popup menu for one section. Whether the section is already a
 * favorite decides which single home entry is considered, and only the remove entry can be
 * suppressed, through showRemove. The delete entry needs showDelete and either a board section or
 * a magazine whose author is the signed-in user. Each entry gets the same onSelect callback.
 */
package flipboard.gui.section.community

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.PopupMenuWrapper
import flipboard.io.FavoriteSections
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

object SectionMenu {
    fun addSectionActions(presenter: PopupMenuWrapper, flipboardActivity: FlipboardActivity, section: Section,
        navMethod: UsageEvent.MethodEventData, navFrom: String, showDelete: Boolean = true,
        showRemove: Boolean = true, onSelect: () -> Unit = {}) {
        // A favorite section only ever gets the remove entry, and a non-favorite always gets the
        // add entry.
        if (FavoriteSections.containsSection(section)) {
            if (showRemove) {
                presenter.addItem(flipboardActivity.getString(R.string.action_sheet_remove_from_home),
                    RemoveFromHomeAction(onSelect, flipboardActivity, section, navFrom, navMethod))
            }
        } else {
            presenter.addItem(R.string.action_sheet_add_to_home,
                onClick = AddToHomeAction(onSelect, section, navFrom, flipboardActivity, navMethod))
        }

        // If the user has no magazine for the target, or it has no author, the safe-call chain
        // yields null and the comparison fails, so delete is hidden for that magazine.
        if (showDelete) {
            // Boards can always be deleted; magazines only by their author
            if (section.isBoard() || (FlipboardManager.instance.user.getMagazine(
                    section.meta2.getMagazineTarget())?.author?.userid ==
                    FlipboardManager.instance.user.userId)) {
                presenter.addItem(flipboardActivity.getString(R.string.action_sheet_delete_section),
                    SectionDeleteAction(onSelect, section, flipboardActivity, navMethod, navFrom))
            }
        }
    }

    @JvmStatic
    val tocTilePlaceholders = intArrayOf(R.color.toc_tile_placeholder_1,
        R.color.toc_tile_placeholder_2, R.color.toc_tile_placeholder_3, R.color.toc_tile_placeholder_4)
}
