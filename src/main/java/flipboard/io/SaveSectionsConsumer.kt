/*
 * On a successful result, appends the given sections to the global favorites; a failed result
 * leaves them unchanged.
 */
package flipboard.io

import flipboard.model.FlapObjectResult
import flipboard.service.Section
import io.reactivex.functions.Consumer

class SaveSectionsConsumer(private val sections: Iterable<Section>): Consumer<FlapObjectResult<Any>> {
    override fun accept(it: FlapObjectResult<Any>) {
        if (it.success) {
            FavoriteSections.favoriteSections = FavoriteSections.favoriteSections + sections
        }
    }

}
