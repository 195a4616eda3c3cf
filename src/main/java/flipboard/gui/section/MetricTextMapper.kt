package flipboard.gui.section

import flipboard.toolbox.rx.Optional
import flipboard.model.Metric
import io.reactivex.functions.Function

/**
 * Turns the topic's follower metric into the switcher header's description ("12K Followers").
 */
internal class MetricTextMapper(private val switcher: FastSectionSwitcher) : Function<Optional<Metric>, String> {
    override fun apply(optionalMetric: Optional<Metric>): String =
        optionalMetric.value?.let { AvatarLoader.formatMetric(switcher.activity, it) } ?: ""
}
