/*
 * Pushes fetched profile metrics into a board view when run as a Runnable, reading the view
 * through the shared handler. Article and favorite counts are stored under local preference keys
 * and shown in the metric bar, and the follower value is formatted into the profile header.
 */
package flipboard.gui.board

import flipboard.model.Metric
import app.ui.StringFormatter

internal class ProfileMetricsUpdater(
    private val metrics: List<Metric>,
    private val profileHolder: ProfileMetricsHandler
) : Runnable {
    override fun run() {
        val boardView = profileHolder.boardView
        // Follow and magazineCount are filtered out first; any other unmatched type reaches the
        // empty else branch and changes nothing.
        metrics
            .filterNot { it.type == "follow" || it.type == "magazineCount" }
            .forEach { metric ->
                when (metric.type) {
                    "articles" -> {
                        boardView.localPrefs
                            .edit()
                            .putInt("local_flip_count", metric.raw)
                            .apply()
                        val bar = boardView.metricBar
                        bar.setMetric(metric.type, metric.raw)
                    }
                    "favorite" -> {
                        // Same steps as articles, but the count is stored under the like-count
                        // key.
                        boardView.localPrefs
                            .edit()
                            .putInt("local_like_count", metric.raw)
                            .apply()
                        val bar = boardView.metricBar
                        bar.setMetric(metric.type, metric.raw)
                    }
                    "follower" -> boardView.profileHeaderView.setFollowersCount(
                        StringFormatter.format(
                            boardView.followersCountFormat, metric.value
                        )
                    )
                    else -> {
                    }
                }
            }
    }
}
