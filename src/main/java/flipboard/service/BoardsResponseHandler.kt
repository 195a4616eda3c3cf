/*
 * Applies a boards response to sections. Each result with a non-empty remote id and board id
 * reuses the user's section with that id, or else builds a new "board" section. The section's root
 * topic is set, falling back to a fixed marker when the result has none, and the section is
 * refreshed with defaults. Invalid results are reported along with their JSON, and the loop goes
 * on to the next result.
 */
package flipboard.service

import flipboard.model.BoardsResponse
import flipboard.model.TocSection
import flipboard.model.TopicInfo
import flipboard.util.CrashReporter
import app.json.GsonHelper
import io.reactivex.functions.Consumer

object BoardsResponseHandler : Consumer<BoardsResponse> {
    override fun accept(boardsResponse: BoardsResponse) {
        for (result: TocSection in boardsResponse.getResults()) {
            if (result.getRemoteid().isNotEmpty() && !result.getBoardId().isNullOrEmpty()) {
                var section: Section? = FlipboardManager.instance.user.getSectionById(result.getRemoteid())
                if (section == null) {
                    section = Section(result.getRemoteid(), "board", result.getTitle(), result.getService(), null, false)
                }
                val rootTopic: TopicInfo? = result.getRootTopic()
                val remoteid = rootTopic?.remoteid ?: "no_root_topic-bag_board"
                section.getMeta().setRootTopic(remoteid)
                section.refreshWithDefaults()
            } else {
                CrashReporter.reportCrash(IllegalStateException("board remoteid or boardId should not be null or empty"), GsonHelper.toJson(result))
            }
        }
    }
}
