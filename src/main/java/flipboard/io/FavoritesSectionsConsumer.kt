/*
 * Marks every received section as a favorite, and emits a favorite event with them only when the
 * shared flag is true.
 */
package flipboard.io

import flipboard.service.Section
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class FavoritesSectionsConsumer(val owner: Ref.BooleanRef): Consumer<List<Section>> {
    override fun accept(sections: List<Section>) {
        sections.forEach { section ->
            section.setFavorite(true)
        }
        if (owner.element){
            FavoriteSections.userDataEvents.emit(FavoriteSections.UserDataCacheEvent.FavoriteEvent(sections))
        }
    }
}
