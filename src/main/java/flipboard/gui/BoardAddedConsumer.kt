/*
 * Rx consumer for an added board: it posts a BoardAddedEvent carrying the section's remote id,
 * then logs topical_board with 1 from home_carousel.
 */
package flipboard.gui

import flipboard.gui.board.MagazineActions
import flipboard.io.FavoriteSections
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal object BoardAddedConsumer : Consumer<Section> {
    override fun accept(section: Section) {
        FavoriteSections.userDataEvents.post(FavoriteSections.UserDataCacheEvent.BoardAddedEvent(section.remoteId))
        MagazineActions.logMagazineEvent("topical_board", 1, "home_carousel", section.tocSection)
    }
}
