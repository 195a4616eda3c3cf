/*
 * Adds section-specific items to a popup menu. Each item's click runs onSelect together with a
 * tracked or edit action.
 */
package flipboard.gui.board

import flipboard.app.R
import app.ui.StringFormatter
import flipboard.activities.FlipboardActivity
import flipboard.gui.PopupMenuWrapper
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent.MethodEventData

object SectionMenus {
    @JvmStatic
    fun showSectionMenu(
        menu: PopupMenuWrapper,
        flipboardActivity: FlipboardActivity,
        section: Section,
        navMethod: MethodEventData,
        navFrom: String,
        onSelect: () -> Unit,
    ) {
        // Boards with a root topic get an item titled with the formatted edit label and a
        // TrackedAction. Any other section gets the personalize item with
        // TrackedActionWithDefaults.
        if (section.isBoardWithRootTopic) {
            menu.addItem(
                    StringFormatter.format(flipboardActivity.getString(R.string.action_sheet_edit_section_format), section.displayTitle),
                    TrackedAction(onSelect, flipboardActivity, section, navMethod, navFrom))
        } else {
            menu.addItem(
                    R.string.magazine_menu_personalize,
                    onClick = TrackedActionWithDefaults(onSelect, flipboardActivity, section, navMethod, navFrom))
        }
    }

    @JvmStatic
    fun showEditMenu(
        menu: PopupMenuWrapper,
        flipboardActivity: FlipboardActivity,
        section: Section,
        navMethod: MethodEventData,
        navFrom: String,
        onSelect: () -> Unit,
    ) {
        val magazine = FlipboardManager.instance.user.findMagazine(section.sectionInfo.magazineTarget)
        // The edit item is added only when the section's target magazine is found in the user's
        // magazines and the current user is its author; otherwise the menu is left unchanged.
        if (magazine != null && FlipboardManager.instance.user.uid == magazine.author.userid) {
            menu.addItem(StringFormatter.format(flipboardActivity.getString(R.string.action_sheet_edit_section_format), section.displayTitle)) {
                onSelect()
                // onSelect runs before the magazine edit menu opens.
                MagazineActions.showMagazineEditMenu(flipboardActivity, section, magazine, navMethod, navFrom)
            }
        }
    }
}
