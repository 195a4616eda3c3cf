/*
 * Receives a CommentaryResult and forwards its profile metrics to the page view, skipping the
 * update when the metrics are null or empty.
 */
package flipboard.gui.board

import flipboard.model.CommentaryResult

internal class ProfileMetricsHandler(internal val boardView: ProfilePageView) : Function1<CommentaryResult, Unit> {
    override fun invoke(result: CommentaryResult) {
        onProfileMetricsReceived(result)
    }

    private fun onProfileMetricsReceived(result: CommentaryResult) {
        result.profileMetrics?.let { profileMetrics ->
            if (profileMetrics.isNotEmpty()) {
                // The update is not applied inline; ProfileMetricsUpdater is posted through
                // boardView with this handler.
                boardView.post(ProfileMetricsUpdater(profileMetrics, this))
            }
        }
    }
}
