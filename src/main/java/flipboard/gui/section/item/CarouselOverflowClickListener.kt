/*
 * Decides what the carousel overflow button does by testing the section's kind in a fixed order,
 * where the first match wins. A dynamic feed gets only a popup with a hide-permanently entry, even
 * if it is also a magazine or board. Magazines get the edit menu for the user's magazine matching
 * the section's magazineTarget. A board with a root topic gets section options instead of the
 * bottom sheet that plain boards get.
 */
package flipboard.gui.section.item

import android.view.View
import flipboard.app.R
import flipboard.gui.PopupMenuWrapper
import flipboard.gui.board.BoardEditor
import flipboard.gui.board.MagazineActions
import flipboard.io.FavoriteSections
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.getActivity

/**
 * Handles actions based on the item type from the carousel overflow button:
 *
 * Dynamic: hidden permanently
 * Magazine: magazine edit menu
 * Board: board options
 * Others: no action.
 */
internal class CarouselOverflowClickListener(
        private val owner: PostCoverView,
        val section: Section
) : View.OnClickListener {
    override fun onClick(v: View) {
        // This test comes first, so dynamic feeds never reach the magazine or board menus.
        if (section.meta.dynamicFeed) {
            PopupMenuWrapper(owner.context, v).apply {
                addItem(
                        R.string.hide_permanently
                ) { FavoriteSections.instance.optOutCarouselFavorite2(section) }
            }.show()
        } else if (section.isMagazine) {
            val activity = owner.getActivity()
            // The magazine is looked up by magazineTarget on the current user, then passed along
            // with the section.
            val magazine = FlipboardManager.instance.user.getMagazine(section.meta.magazineTarget)
            MagazineActions.showMagazineEditMenu(
                    activity, section, magazine,
                    UsageEvent.MethodEventData.overflow_menu,
                    "home_carousel"
            )
        } else if (section.isBoardWithRootTopic) {
            // This test must stay ahead of isBoard, or boards with a root topic would get the
            // bottom sheet instead of section options.
            BoardEditor.showSectionOptions(owner.getActivity(), section, UsageEvent.MethodEventData.cover, "home_carousel")
        } else if (section.isBoard) {
            BoardEditor.showBottomSheetMenu(owner.getActivity(), section, UsageEvent.MethodEventData.cover, "home_carousel")
        }
    }
}
