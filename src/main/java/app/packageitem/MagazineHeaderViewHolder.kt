/*
 * Binds a SectionCoverPackageItem to the magazine cover layout. bind stores the cover item and
 * section, loads or hides the cover image, and sets the title, byline and description. It also
 * clears the metrics and shows the flip button only when the current user may flip into the
 * section. Metrics arrive later through updateMetrics. Flip clicks and attach-state changes go to
 * helper classes that call back into this holder through getActionHandler and the public
 * properties.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import flipboard.model.Metric
import flipboard.model.SectionCoverItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.buildCoverByline

/**
 * The cover of a magazine shown at the top of its package feed: cover image, title, the people
 * who made it, its description and metrics, and a button to flip something into it.
 */
class MagazineHeaderViewHolder(
    parent: ViewGroup,
    private val actionHandler: PackageSectionView.ActionHandler
) : PackageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.package_header_magazine, parent, false)) {

    private val image: FLMediaView = itemView.findViewById(R.id.package_header_magazine_image)
    private val title: TextView = itemView.findViewById(R.id.package_header_magazine_title)
    /**
     * Internal, not private, so other classes of the module can reach the byline view.
     */
    internal val author: TextView = itemView.findViewById(R.id.package_header_magazine_author)
    private val description: TextView = itemView.findViewById(R.id.package_header_magazine_description)
    private val metrics: TextView = itemView.findViewById(R.id.package_header_magazine_metrics)
    private val flipButton: View = itemView.findViewById(R.id.package_header_magazine_flip_button)

    /**
     * Assigned only in bind, so reading this or section before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coverItem: SectionCoverItem<FeedItem>
        private set
    lateinit var section: Section
        private set

    init {
        // The listener ignores which view was clicked and calls onFlipClicked on this holder's
        // handler.
        flipButton.setOnClickListener(FlipButtonClickListener(this))
        // The byline follows contributor changes while the header is attached.
        itemView.addOnAttachStateChangeListener(CoverAttachObserver(this))
    }

    /**
     * Exposes the private handler to the helper listeners, which hold only this holder.
     */
    fun getActionHandler() = actionHandler

    override fun bind(packageItem: PackageItem) {
        // Any other item type throws ClassCastException here.
        val headerItem = packageItem as SectionCoverPackageItem
        coverItem = headerItem.coverItem
        section = headerItem.section
        val context = itemView.context

        image.reset()
        val coverImage = headerItem.image
        // Visibility is set on both branches because a reused holder may still be GONE from an
        // earlier bind without an image.
        if (coverImage == null) {
            image.visibility = View.GONE
        } else {
            image.visibility = View.VISIBLE
            ImageManager.createLoader(context).image(coverImage).into(image)
        }
        title.text = headerItem.title
        // The byline is built from the contributors of the section and the cover's legacy item,
        // and is hidden when the result is empty.
        author.setTextOrHide(buildCoverByline(AvatarLoader.contributorsFor(section, coverItem.legacyItem), context))
        description.setTextOrHide(headerItem.description)
        // Clears the previous magazine's metrics until updateMetrics supplies new ones.
        metrics.setTextOrHide(null)
        // Rechecked on every bind against the current user, so a reused holder does not keep a
        // stale visibility.
        flipButton.visibility = if (section.canFlipInto(FlipboardManager.instance.user)) View.VISIBLE else View.GONE
    }

    /**
     * Shows the magazine's metrics, e.g. "12 Flips · 3K Followers".
     */
    fun updateMetrics(metricList: List<Metric>) {
        val context = itemView.context
        // For example, two metrics become "12 Flips · 3K Followers". An empty list joins to "",
        // which hides the view.
        metrics.setTextOrHide(metricList.joinToString(context.getString(R.string.dot_separator)) { AvatarLoader.formatMetric(context, it) })
    }
}
