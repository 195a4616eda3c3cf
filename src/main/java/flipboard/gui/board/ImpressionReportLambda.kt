/*
 * A deferred callback that trackPlaybackProgress posts to the main thread when quartile 0 first
 * fires. invoke passes offset and density to the listener's onPositionChanged and does nothing
 * when the listener is null. density is 0 when no context was given.
 */
package flipboard.gui.board

import android.content.Context
import app.media.PlaybackTrackingListener
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.model.Tracking

internal class ImpressionReportLambda(
        val density: Float,
        val position: Int,
        val metrics: AdMetricValues?,
        val firedQuartileMetrics: BooleanArray,
        val autoPlay: Boolean,
        val fromUser: Boolean,
        val trackings: List<Tracking>?,
        val context: Context?,
        val listener: PlaybackTrackingListener?,
        val offset: Float,
        val item: FeedItem?,
        val isPersistentVideo: Boolean
): () -> Unit
{
    override fun invoke()
    {
        listener?.onPositionChanged(offset, density)
    }
}
