/*
 * A main-thread callback that trackPlaybackProgress posts when quartile index 4, completion, is
 * first marked fired. invoke calls onQuartile100 on the listener and does nothing when the
 * listener is null.
 */
package flipboard.gui.board

import android.content.Context
import app.media.PlaybackTrackingListener
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.model.Tracking

internal class Quartile100Lambda(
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
) : () -> Unit
{
    override fun invoke() {
       listener?.onQuartile100()
    }
}
