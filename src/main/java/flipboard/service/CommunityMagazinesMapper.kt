package flipboard.service

import flipboard.model.CommunityListResult
import flipboard.model.Magazine
import io.reactivex.functions.Function

/**
 * The community groups of the answer; none when it has no list.
 */
internal object CommunityMagazinesMapper : Function<CommunityListResult, List<Magazine>> {
    override fun apply(result: CommunityListResult): List<Magazine> = result.communities ?: emptyList()
}
