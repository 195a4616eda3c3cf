package flipboard.gui.section.cover

import flipboard.model.Metric

/**
 * Selection filter of the cover's metric bar: the cover shows its metrics as plain counts, so
 * none of them can be selected.
 */
internal class MetricFormatter : (Metric) -> Boolean {
    override fun invoke(metric: Metric): Boolean = false
}
