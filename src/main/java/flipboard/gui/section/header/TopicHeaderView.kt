/*
 * Lays out a topic tag above a follower count, with the two stacked as one block that is centred
 * vertically and spans the width inside the padding. Measuring sums both children's heights with
 * margins, and layout reuses those measured heights, so it depends on onMeasure having run first.
 * setItem fills the tag at once but fills the follower count later: it maps the section's
 * "follower" metric to text through MetricTextMapper and hands it on the main thread to
 * TopicTextConsumer, which reaches the private follower view through followerCountOf.
 */
package flipboard.gui.section.header

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import flipboard.app.R
import app.ui.observeOnMainThread
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.service.Section
import flipboard.util.decorateHashtag

/**
 * Displays topic header data: the tag and the follower count.
 *
 */
class TopicHeaderView(context: Context, attrs: AttributeSet?) : MarginLayoutGroup(context, attrs) {
    private val topicTextView: TextView by bindViewProperty(R.id.topic_header_tag)
    private val followerCountTextView: TextView by bindViewProperty(R.id.topic_header_follower_count)

    /**
     * If the content is taller than the space, the half gap goes negative and the block starts
     * above paddingTop. For example, with an inner height of 100 and content of 60, the tag starts
     * at paddingTop + 20.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val h = bottom - top - paddingTop - paddingBottom
        val contentHeight = heightWithMargins(topicTextView) + heightWithMargins(followerCountTextView)
        val textLeft = paddingLeft
        val textRight = right - left - paddingRight
        val startTop = paddingTop + (h - contentHeight) / 2
        val offsetY = startTop + layoutVerticalBottom(topicTextView, startTop, textLeft, textRight, 1)
        layoutVerticalBottom(followerCountTextView, offsetY, textLeft, textRight, 1)
    }

    /**
     * The width always takes the size from the spec, whatever its mode. resolveSize caps the
     * summed height under AT_MOST and replaces it under EXACTLY.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildView(topicTextView, widthMeasureSpec, heightMeasureSpec)
        measureChildView(followerCountTextView, widthMeasureSpec, heightMeasureSpec)
        val desiredHeight = heightWithMargins(topicTextView) + heightWithMargins(followerCountTextView) + paddingTop + paddingBottom
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val measureHeight = resolveSize(desiredHeight, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measureHeight)
    }

    fun setItem(section: Section) {
        topicTextView.text = section.title?.decorateHashtag()

        // A section without this metric gives an empty string from the mapper, which setTextOrHide
        // receives.
        val followersMetric = section.getMetric("follower")
                .map(MetricTextMapper(this))
        followersMetric
                .observeOnMainThread()
                .subscribe(TopicTextConsumer(this))
    }

    companion object {
        /**
         * This lets TopicTextConsumer set text on the follower view, which is private to this
         * class.
         */
        fun followerCountOf(view: TopicHeaderView) = view.followerCountTextView
    }
}
