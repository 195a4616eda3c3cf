/*
 * On a click on a video ad, pauses the inline video, saves where playback should resume, opens the
 * full player through VideoLauncher, then tracks the click. With no network connection it only
 * shows a short toast and leaves the video playing.
 */
package flipboard.gui.section.item

import android.view.View
import android.widget.Toast
import flipboard.app.R
import app.vast.VastUtils
import flipboard.gui.board.VideoAdTracker
import flipboard.service.FlipboardManager
import flipboard.util.VideoLauncher
import flipboard.util.activity

/**
 * 视频广告点击监听
 */
private class VideoAdClickListener internal constructor(private val owner: VideoAdItemView) : View.OnClickListener {
    override fun onClick(v: View) {
        val networkManager = FlipboardManager.instance.networkManager2
        if (networkManager.isConnected()) {
            owner.videoView.pause()
            val duration = owner.videoView.getDuration()
            val pos = owner.videoView.getCurrentPosition()
            // Less than 500 from the end counts as finished: duration 30000 and position 29700
            // give nearEnd true, so -1 is stored instead of a position; a duration of 0 or less
            // also stores -1.
            val nearEnd = duration - pos < 500
            owner.resumePosition = if (duration > 0 && !nearEnd) owner.videoView.getCurrentPosition() else -1

            // The launch result callback is empty, so the result is ignored.
            VideoLauncher.launch(owner.activity, owner as View?, owner.feedItem, owner.videoUrl, owner.videoInfo?.metric_values, owner.isMuted, owner.resumePosition, owner.isAutoplay, owner.section) {
                result ->
            }
            val values = owner.feedItem?.adMetricValues
            val ad = owner.feedItem?.flintAd
            val videoInfo = owner.vastData
            // The click is tracked after the launch, with VAST data parsed from the item.
            VideoAdTracker.trackClick(values, ad, videoInfo, VastUtils.parse(owner.feedItem?.vAST), false)
        } else {
            // 当前无网络
            Toast.makeText(owner.context, R.string.network_not_available, Toast.LENGTH_SHORT).show()
        }
    }
}
