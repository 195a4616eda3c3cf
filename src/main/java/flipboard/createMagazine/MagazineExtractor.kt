/*
 * map step that unwraps the magazine from a create response; a null magazine throws
 * IllegalArgumentException and ends the stream with an error.
 */
package flipboard.createMagazine

import flipboard.model.Magazine
import io.reactivex.functions.Function

internal object MagazineExtractor : Function<CreateMagazineResponse, Magazine> {
    override fun apply(response: CreateMagazineResponse): Magazine {
        return requireNotNull(response.magazine) { "Server sent a null magazine" }
    }
}
