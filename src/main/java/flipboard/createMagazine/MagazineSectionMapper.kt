package flipboard.createMagazine

import flipboard.model.Magazine
import io.reactivex.functions.Function

/**
 * Replaces the result of adding the new magazine to the favourites with the magazine itself.
 */
internal class MagazineSectionMapper(private val magazine: Magazine) : Function<Any, Magazine> {
    override fun apply(ignored: Any): Magazine = magazine
}
