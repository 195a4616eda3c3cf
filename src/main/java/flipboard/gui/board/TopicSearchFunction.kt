package flipboard.gui.board

import flipboard.toolbox.rx.ObserverAdapter
import flipboard.service.FlipboardManager
import io.reactivex.functions.Function

/**
 * Turns the creator's search text into a topic search. Blank text brings back the default list;
 * other text starts a search whose results replace the list when they arrive.
 */
internal class TopicSearchFunction(internal val owner: BoardCreator) : Function<CharSequence, Boolean> {

    /**
     * Returns whether a search was started.
     */
    override fun apply(text: CharSequence): Boolean {
        val query = text.toString().trim()
        if (query.isEmpty()) {
            owner.showDefaultBoards()
            return false
        }
        FlipboardManager.instance.flapService.searchSectionsByType(query, "topic")
            .flatMap(TopicSearchMapper(this, query))
            .subscribe(ObserverAdapter())
        return true
    }
}
