package flipboard.service

import flipboard.model.Ad
import flipboard.model.FlintObject
import io.reactivex.functions.Function

/**
 * The ads of an ad server answer.
 */
internal object FlintAdsExtractor : Function<FlintObject, List<Ad>> {
    override fun apply(result: FlintObject): List<Ad> = result.ads ?: emptyList()
}
