/*
 * Passes each mapped topic list to the owner reached through parent.parent, via setBoards.
 */
package flipboard.gui.board

import flipboard.model.TopicInfo
import io.reactivex.functions.Consumer

internal class TopicListConsumer(private val parent: TopicSearchMapper) : Consumer<java.util.ArrayList<@JvmSuppressWildcards TopicInfo>> {

    override fun accept(list: java.util.ArrayList<TopicInfo>) {
        parent.parent.owner.setBoards(list)
    }
}
