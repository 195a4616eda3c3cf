package flipboard.gui.community

import flipboard.model.Metric

/** In a group's header only the member count ("contributors") can be picked: it opens the member list. */
internal object HeaderMetricTransform : (Metric) -> Boolean {
    override fun invoke(metric: Metric): Boolean = metric.type == "contributors"
}
