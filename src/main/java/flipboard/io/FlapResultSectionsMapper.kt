/*
 * Drops the flap result and continues the chain with a new fetch of the favorite sections.
 */
package flipboard.io

import flipboard.model.FlapObjectResult
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.functions.Function

object FlapResultSectionsMapper: Function<FlapObjectResult<Any>, Observable<List<Section>>> {
    override fun apply(it: FlapObjectResult<Any>): Observable<List<Section>> {
        return FavoriteSections.fetchFavorites()
    }
}
