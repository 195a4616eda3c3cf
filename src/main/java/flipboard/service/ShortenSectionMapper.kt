/*
 * Turns a shorten-section response into a pair of shortened URL and permalink, and fails the
 * stream when the response is unsuccessful.
 */
package flipboard.service

import flipboard.model.flapresponse.ShortenSectionResponse
import io.reactivex.functions.Function

/**
 * Extract the permalink and shortened URL from shorten call
 */
internal object ShortenSectionMapper : Function<ShortenSectionResponse, Pair<String, String>> {
    override fun apply(shortenSectionResponse: ShortenSectionResponse): Pair<String, String> {
        when {
            !shortenSectionResponse.success -> throw RuntimeException(shortenSectionResponse.errormessage)
            else -> return Pair(shortenSectionResponse.result, shortenSectionResponse.permalink)
        }
    }
}
