/*
 * The view holder for image items. Bind casts the item, loads its image into the media view, and
 * sets the title and subtitle. The listeners set in init send taps on the row, the overflow button
 * and the subtitle to the action handler.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.util.ImageManager

class ImageViewHolder(parent: ViewGroup, val actionHandler: PackageSectionView.ActionHandler) : PackageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.package_item_image, parent, false)) {
    /**
     * Bind sets this, and the click listeners read it at tap time, so each tap acts on the item
     * currently bound. Reading it before the first bind throws.
     */
    lateinit var imageItem: ImagePackageItem
        private set

    private val imageView: FLMediaView = itemView.findViewById(R.id.package_item_image_image)
    private val titleView: TextView = itemView.findViewById(R.id.package_item_image_title)
    private val subtitleView: TextView = itemView.findViewById(R.id.package_item_image_subtitle)
    private val overflowButton: View = itemView.findViewById(R.id.package_item_image_overflow)

    init {
        itemView.setOnClickListener(ItemClickListener(this))
        overflowButton.setOnClickListener(OverflowClickListener(this))
        subtitleView.setOnClickListener(AuthorClickListener(this))
    }

    override fun bind(packageItem: PackageItem) {
        imageItem = packageItem as ImagePackageItem
        imageView.reset()
        ImageManager.createLoader(itemView.context)
                .load(imageItem.image)
                .into(imageView)
        titleView.setTextOrHide(imageItem.title)
        // The trimmed author name is used before the source domain. For example, with a null
        // author and the domain example.com, the subtitle is example.com. A blank author trims to
        // an empty string, not null, so the domain is not used in that case.
        subtitleView.setTextOrHide(imageItem.authorDisplayName?.trim() ?: imageItem.sourceDomain)
    }
}
