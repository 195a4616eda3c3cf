/*
 * Rx mapping function that finds, in a boards response, the first table-of-contents section
 * holding a magazine with the given remote ID.
 */
package flipboard.gui.board

import flipboard.model.BoardsResponse
import flipboard.model.TocSection
import flipboard.service.Section
import flipboard.toolbox.rx.Optional
import io.reactivex.functions.Function

internal class TocSectionFinder(private val remoteId: String) : Function<BoardsResponse, Optional<TocSection>> {
    override fun apply(it: BoardsResponse): Optional<TocSection> {
        val section = it.results.firstOrNull { toc ->
            toc.magazines.firstOrNull { link ->
                Section.isSameRemoteId(remoteId, link.remoteid)
            } != null
        }
        // Wraps null when no section matches.
        return Optional(section)
    }
}
