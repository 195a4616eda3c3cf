package flipboard.gui.section.header

import flipboard.toolbox.rx.Optional
import flipboard.gui.section.AvatarLoader
import flipboard.model.Metric
import io.reactivex.functions.Function

/**
 * Extracts the follower count for display from a topic [Metric].
 */
internal class MetricTextMapper(private val topicView: TopicHeaderView) : Function<Optional<Metric>, String> {
    /**
     * An absent metric yields an empty string rather than null, since the stream cannot carry null
     * values.
     */
    override fun apply(optionalMetric: Optional<Metric>): String = optionalMetric.value?.let { AvatarLoader.formatMetric(topicView.context, it) } ?: ""
}
