/*
 * On a metric click, sets the bar's selected metric if the bar's selection filter accepts it. The
 * bar's click callback, when one is set, runs either way.
 */
package flipboard.gui

import android.view.View

class MetricClickListener(private val view: MetricBar.MetricView,
                          private val metric: String) : View.OnClickListener {
    override fun onClick(view: View) {
        if (this@MetricClickListener.view.metricBar.selectionFilter.invoke(this@MetricClickListener.view.metric)) {
            this@MetricClickListener.view.metricBar.setSelectedMetric(metric)
        }
        this@MetricClickListener.view.metricBar.onMetricClickListener?.invoke(metric)
    }
}
