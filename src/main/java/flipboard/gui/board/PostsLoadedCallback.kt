package flipboard.gui.board

import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Once the user's posts section is loaded, its profile metrics are requested for the metric bar
 * and the header.
 */
internal class PostsLoadedCallback(private val page: ProfilePageView) : (List<Section>) -> Unit {
    override fun invoke(sections: List<Section>) {
        val postsSection = sections.firstOrNull() ?: return
        FlipboardManager.instance.subscribeCommentary(listOf(postsSection.remoteId), ProfileMetricsHandler(page))
    }
}
