package flipboard.gui.section.item

import android.view.View
import flipboard.gui.board.AdMetricsTracker
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.VideoLauncher

/**
 * A tap on a storyboard or promoted video: plays the item's video full screen.
 */
class VideoClickListener(private val item: FeedItem, private val section: Section?) : View.OnClickListener {

    override fun onClick(view: View) {
        // Fullscreen is tracked even when videoInfo is null and no video is launched.
        item.videoInfo?.let { VideoLauncher.playAdVideo(view.context, it, section) }
        AdMetricsTracker.trackFullscreen(item.adMetricValues, item.flintAd, fromUser = true)
    }
}
