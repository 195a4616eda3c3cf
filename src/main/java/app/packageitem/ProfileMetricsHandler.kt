/*
 * Passes a commentary result's profile metrics, when present, to the header's updateMetrics once
 * FlipboardManager is ready; results without metrics are ignored.
 */
package app.packageitem

import flipboard.model.CommentaryResult
import flipboard.service.FlipboardManager

private class ProfileMetricsHandler(private val owner: MagazineHeaderViewHolder) : (CommentaryResult) -> Unit {
    override fun invoke(result: CommentaryResult) {
        result.profileMetrics?.let {
            FlipboardManager.instance.runWhenReady {
                owner.updateMetrics(it)
            }
        }
    }
}
