/*
 * A filter predicate for section search responses: only those with a result list pass.
 */
package flipboard.service

import flipboard.model.flapresponse.SectionSearchResponse
import io.reactivex.functions.Predicate

/**
 * Keeps the responses that carry results.
 */
internal object SectionSearchResponseHandler : Predicate<SectionSearchResponse> {
    /**
     * An empty but non-null result list still passes.
     */
    override fun test(response: SectionSearchResponse): Boolean = response.searchResultItems != null
}
