package flipboard.gui

import flipboard.io.FavoriteSections
import flipboard.service.Section
import io.reactivex.functions.Consumer

/**
 * Once the user's data has been fetched again after a group magazine was created, announces the
 * new board so the home carousel shows it.
 */
internal class BoardCarouselPresenter(
    private val magazineId: String,
    private val section: Section?,
    private val username: String?
) : Consumer<Any> {

    override fun accept(result: Any) {
        FavoriteSections.userDataEvents.post(FavoriteSections.UserDataCacheEvent.BoardAddedEvent(section?.remoteId ?: magazineId))
    }
}
