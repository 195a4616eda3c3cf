/*
 * Header view for a community group. The init block inflates the layout into this FrameLayout,
 * adds an extra top margin above the title on tablets and gives the metric bar white text.
 * bindSection then fills in the title, subtitle and background image, and updates the metric bar
 * from the section's sidebar-groups stream: groups are filtered on a computation thread and the
 * metrics are applied on the main thread. A metric click opens the full member list, but only for
 * a signed-in user who tapped the contributors metric.
 */
package flipboard.gui.community

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import flipboard.app.R
import app.ui.getColor
import app.ui.observeOnComputation
import app.ui.observeOnMainThread
import app.ui.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.gui.MetricBar
import flipboard.gui.bindView
import flipboard.gui.board.SectionMembersHelper
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.getActivity

class CommunityGroupHeaderView(context: Context) : FrameLayout(context) {

    private val titleTextView: TextView by bindView(R.id.community_group_header_title)

    private val subtitleTextView: TextView by bindView(R.id.community_group_header_subtitle)

    private val backgroundImageView: FLMediaView by bindView(R.id.community_group_header_image)

    private val metricBar: MetricBar by bindView(R.id.community_group_header_metric_bar)

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.community_group_header, this)
        // Tablets get the item_space_overflow offset as the title's top margin, and phones get 0.
        val topMargin = if (FlipboardManager.instance.isTablet) {
            resources.getDimensionPixelOffset(R.dimen.item_space_overflow)
        } else {
            0
        }
        (titleTextView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMargin
        // Selected and unselected text are both white, so selecting a metric does not change its
        // text colour.
        metricBar.setSelectedTextColor(getColor(context, R.color.white))
        metricBar.setUnselectedTextColor(getColor(context, R.color.white))
    }

    fun bindSection(section: Section) {
        titleTextView setTextOrHide section.displayTitle
        subtitleTextView setTextOrHide section.meta2.authorDescription
        // With a null image URL, the background image view is left as it was.
        section.imageUrl?.let {
            ImageManager.createLoader(context).load(it).into(backgroundImageView)
        }
        section
                .observeSidebarGroups()
                .observeOnComputation()
                .map(HeaderGroupFilter)
                .observeOnMainThread()
                .doOnNext { sidebarGroups ->
                    sidebarGroups
                            .firstOrNull { !it.metrics.isNullOrEmpty() }
                            ?.let {
                                metricBar.updateMetrics(it.metrics, HeaderMetricTransform)
                            }
                }
                .subscribe()

        // Anonymous users and any metric type other than "contributors" are ignored. Each
        // bindSection call installs a new listener.
        metricBar.setOnMetricClickListener { metricType ->
            if (!FlipboardManager.instance.user.isAnonymous()
                    && metricType == "contributors") {
                SectionMembersHelper.showViewAllMembers(getActivity(), section, "layout")
            }
        }
    }
}
