package flipboard.gui.board

import flipboard.model.Metric
import app.ui.StringFormatter

private class ProfileMetricsUpdater(
    private val metrics: List<Metric>,
    private val profileHolder: ProfileMetricsHandler
) : Runnable {
    override fun run() {
        val boardView = profileHolder.boardView
        // "follow" and "magazineCount" are dropped before the when. Other unknown types reach the
        // empty else branch and change nothing.
        metrics
            .filterNot { it.type == "follow" || it.type == "magazineCount" }
            .forEach { metric ->
                when (metric.type) {
                    "articles" -> {
                        // Stores the raw flip count in local prefs first, then refreshes the
                        // metric bar with the same metric.
                        ProfilePage.getLocalPrefs(boardView)
                            .edit()
                            .putInt("local_flip_count", metric.raw)
                            .apply()
                        val bar = ProfilePage.getMetricBarOf(boardView)
                        bar.update(metric)
                    }
                    "favorite" -> {
                        // Same order as articles: save the raw like count locally, then refresh
                        // the bar.
                        ProfilePage.getLocalPrefs(boardView)
                            .edit()
                            .putInt("local_like_count", metric.raw)
                            .apply()
                        val bar = ProfilePage.getMetricBarOf(boardView)
                        bar.update(metric)
                    }
                    "follower" -> boardView.profileHeaderView.setFollowersCount(
                        StringFormatter.format(
                            ProfilePage.followersCountFormatOf(
                                boardView
                            ), metric.value
                        )
                    )
                    else -> {
                    }
                }
            }
    }
}
