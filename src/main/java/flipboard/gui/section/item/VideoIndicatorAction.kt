/*
 * Launches video for the item held by a FeedAdTapListener. Items with a flintAd open a video
 * activity with the related item's H.264 URL; all others play the feed item's video tagged
 * "layout_video_indicator".
 */
package flipboard.gui.section.item

import flipboard.util.VideoLauncher
import flipboard.util.getActivity

internal class VideoIndicatorAction(private val owner: FeedAdTapListener): () -> Unit {
    override fun invoke() {
        if (owner.item.flintAd != null) {
            // Portrait when the image's aspectRatio() is below 1; false when there is no available
            // image.
            val portrait: Boolean = owner.item.availableImage?.let { it.aspectRatio() < 1f } ?: false
            VideoLauncher.startVideoActivity(
                    owner.owner.getActivity(),
                    owner.relatedItem?.h264URL,
                    owner.item.metricValues,
                    portrait,
                    owner.section
            )
        } else {
            VideoLauncher.playFeedItemVideo(
                    owner.owner.getActivity(),
                    owner.section.remoteId,
                    owner.item.idString,
                    owner.linkedItem,
                    owner.item.articleUrl,
                    "layout_video_indicator",
                    false
            )
        }
    }
}
