/*
 * Discards the add-favorites response and returns a new favorites fetch, so the chain continues
 * with the current list of sections.
 */
package flipboard.io

import flipboard.model.flapresponse.AddFavoritesResponse
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.functions.Function

object AddFavoritesSectionsMapper: Function<AddFavoritesResponse, Observable<List<Section>>> {
    override fun apply(it: AddFavoritesResponse): Observable<List<Section>> {
        return FavoriteSections.fetchFavorites()
    }
}
