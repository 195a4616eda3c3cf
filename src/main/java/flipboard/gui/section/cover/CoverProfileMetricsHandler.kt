package flipboard.gui.section.cover

import flipboard.model.CommentaryResult
import flipboard.service.FlipboardManager

internal class CoverProfileMetricsHandler(
        private val cover: SectionCover
) : (CommentaryResult) -> Unit {
    override fun invoke(result: CommentaryResult) = onCommentaryResult(result)

    private fun onCommentaryResult(result: CommentaryResult) {
        // Results without profile metrics are ignored. updateMetrics is posted to the main thread, so
        // this handler may be invoked from any thread.
        result.profileMetrics?.let { metrics ->
            FlipboardManager.instance.postToMainThread {
                cover.updateMetrics(metrics)
            }
        }
    }
}
