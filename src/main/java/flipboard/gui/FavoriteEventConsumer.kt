/*
 * Reacts to favorite events from the section cache by asking HomeCarouselController to reload its
 * section with a RefreshAction; any other event type is ignored.
 */
package flipboard.gui

import flipboard.io.FavoriteSections
import io.reactivex.functions.Consumer

internal class FavoriteEventConsumer(internal val owner: HomeCarouselController) : Consumer<FavoriteSections.UserDataCacheEvent> {
    override fun accept(event: FavoriteSections.UserDataCacheEvent) {
        when(event) {
            is FavoriteSections.UserDataCacheEvent.FavoriteEvent -> {
                owner.loadSection(callback = RefreshAction(this))
            }
        }
    }
}
