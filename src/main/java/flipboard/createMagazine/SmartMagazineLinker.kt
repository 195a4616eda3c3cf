package flipboard.createMagazine

import flipboard.gui.section.GroupMagazineInvites
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * A group magazine made from a topic joins the user's smart magazine of that topic (the board
 * whose root topic it is) before the magazine is handed on; with no topic, no such board or a
 * failed update the magazine is handed on as it is.
 */
internal class SmartMagazineLinker(private val rootTopicId: String?) : Function<Magazine, Observable<Magazine>> {
    override fun apply(magazine: Magazine): Observable<Magazine> {
        val topicId = rootTopicId ?: return Observable.just(magazine)
        return FlipboardManager.instance.flapClient.fetchToc().flatMap { boards ->
            val smartMagazine = boards.results.firstOrNull { it.boardId != null && it.rootTopic?.remoteid == topicId }
            if (smartMagazine == null) {
                Observable.just(magazine)
            } else {
                val magazineSection = Section(magazine.remoteid, magazine.feedType, magazine.title, magazine.service,
                        magazine.imageURL, !magazine.isMagazineVisible)
                GroupMagazineInvites.updateSmartMagazineBoards(Section(smartMagazine), magazineSection, topicId).map { magazine }
            }
        }.onErrorReturnItem(magazine)
    }
}
