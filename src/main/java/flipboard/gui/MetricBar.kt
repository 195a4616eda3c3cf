package flipboard.gui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import app.commentary.displayNameOrDefault
import flipboard.app.R
import flipboard.model.Metric

/**
 * A row of counts (articles, magazines, followers, ...), each a number over its label. Metrics the
 * selection filter accepts can be selected by a tap, like tabs; the selected one is drawn in the
 * selected colour. Every tap is reported to the click listener.
 */
class MetricBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    internal var selectionFilter: (Metric) -> Boolean = { true }
    internal var onMetricClickListener: ((String) -> Unit)? = null
    private val metricViews = ArrayList<MetricView>()
    private var selectedMetric: String? = null
    private var selectedTextColor = ContextCompat.getColor(context, R.color.brand_red)
    private var unselectedTextColor = ContextCompat.getColor(context, R.color.text_black)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Shows [metrics] in order, replacing those shown before. [filter] tells which of them can be
     * selected.
     */
    fun setMetrics(metrics: List<Metric>, filter: (Metric) -> Boolean) {
        selectionFilter = filter
        removeAllViews()
        metricViews.clear()
        for (metric in metrics) {
            addMetric(metric)
        }
        setSelectedMetric(selectedMetric)
    }

    /** Same as setMetrics; the selection is kept. */
    fun updateMetrics(metrics: List<Metric>, filter: (Metric) -> Boolean) = setMetrics(metrics, filter)

    /**
     * Adds [metric] at the end, or replaces the shown metric of the same type.
     */
    fun addMetric(metric: Metric) {
        val existing = metricViews.firstOrNull { it.metric.type == metric.type }
        if (existing != null) {
            existing.bind(metric)
            return
        }
        val view = MetricView(context)
        view.bind(metric)
        view.setOnClickListener(MetricClickListener(view, metric.type))
        metricViews.add(view)
        addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        view.isSelected = metric.type == selectedMetric
    }

    fun removeMetric(type: String) {
        val view = metricViews.firstOrNull { it.metric.type == type } ?: return
        metricViews.remove(view)
        removeView(view)
    }

    /**
     * Sets the count shown for the metric [type], adding the metric when it is not shown yet.
     */
    fun setMetric(type: String, value: Int) {
        val metric = metricViews.firstOrNull { it.metric.type == type }?.metric ?: Metric(type)
        metric.raw = value
        metric.value = value.toString()
        addMetric(metric)
    }

    /**
     * Shows the metric [type] without a count yet.
     */
    fun setPlaceholderMetric(type: String) {
        addMetric(Metric(type))
    }

    fun setSelectedMetric(type: String?) {
        selectedMetric = type
        for (view in metricViews) {
            view.isSelected = view.metric.type == type
        }
    }

    fun getSelectedMetric(): String? = selectedMetric

    fun setOnMetricClickListener(listener: ((String) -> Unit)?) {
        onMetricClickListener = listener
    }

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        metricViews.forEach { it.refreshColors() }
    }

    fun setUnselectedTextColor(color: Int) {
        unselectedTextColor = color
        metricViews.forEach { it.refreshColors() }
    }

    /**
     * One metric: its count above its name.
     */
    inner class MetricView(context: Context) : LinearLayout(context) {
        private val valueView = FLTextView(context)
        private val labelView = FLTextView(context)
        lateinit var metric: Metric
            private set

        val metricBar: MetricBar
            get() = this@MetricBar

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            setPadding(padding, padding, padding, padding)
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }

        fun bind(metric: Metric) {
            this.metric = metric
            valueView.text = metric.value ?: "–"
            labelView.text = metric.displayNameOrDefault
            refreshColors()
        }

        fun refreshColors() {
            val color = if (isSelected) selectedTextColor else unselectedTextColor
            valueView.setTextColor(color)
            labelView.setTextColor(color)
        }

        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            refreshColors()
        }
    }
}
