/*
 * Shows a section link item as a card with an image, a title, an optional author avatar and an
 * author name. Instances come only from create, which maps the view type to a layout. The
 * constructor attaches the card and overflow click listeners once, and bind then stores the
 * current item in sectionItem.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.packageitem.PackageAdapter.Companion.ViewType
import flipboard.app.R
import app.ui.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.util.ImageManager

class PackageSectionViewHolder private constructor(view: View, handler: PackageSectionView.ActionHandler) : PackageViewHolder(view) {
    /**
     * Set on each bind; SectionItemMenuListener reads it on click, so a click before the first
     * bind throws UninitializedPropertyAccessException.
     */
    lateinit var sectionItem: PackageSectionItem
    private val sectionImage: FLMediaView = view.findViewById(R.id.package_item_section_image)
    private val overflowButton: View = view.findViewById(R.id.package_item_section_overflow)
    private val titleView: TextView = view.findViewById(R.id.package_item_section_title)
    private val avatarView: FLMediaView = view.findViewById(R.id.package_item_section_avatar)
    private val authorView: TextView = view.findViewById(R.id.package_item_section_author)

    init {
        view.setOnClickListener(ActionClickListener(this, handler, view))
        // The overflow listener sends the bound item's legacy item, the overflow button and the
        // card's root view to the handler.
        overflowButton.setOnClickListener(SectionItemMenuListener(this, handler, view))
    }

    override fun bind(packageItem: PackageItem) {
        sectionItem = packageItem as PackageSectionItem

        with(itemView.context) {
            ImageManager.createLoader(this)
                    .load(sectionItem.image)
                    .into(sectionImage)

            titleView.text = sectionItem.title

            val avatarImage = sectionItem.authorImage

            // Holders are recycled, so the avatar's visibility is set on both branches; otherwise
            // a row without an author image could keep a previous item's visible avatar.
            if (avatarImage == null) {
                avatarView.visibility = View.GONE
            } else {
                avatarView.visibility = View.VISIBLE
                ImageManager.createLoader(this)
                        .circleCrop()
                        .placeholder(R.drawable.avatar_default)
                        .load(avatarImage)
                        .into(avatarView)
            }

            authorView.setTextOrHide(sectionItem.authorName)
        }
    }

    companion object {
        fun create(viewType: ViewType, parent: ViewGroup, actionHandler: PackageSectionView.ActionHandler): PackageSectionViewHolder {
            // Any view type other than the three section sizes throws IllegalArgumentException
            // instead of inflating a layout.
            val layout = when (viewType) {
                ViewType.ITEM_SECTION_SMALL -> R.layout.package_item_section_small
                ViewType.ITEM_SECTION_MEDIUM -> R.layout.package_item_section_medium
                ViewType.ITEM_SECTION_LARGE -> R.layout.package_item_section_large
                else -> throw IllegalArgumentException("View type ($viewType) is not supported by ${PackageSectionViewHolder::class.java.simpleName}!")
            }

            // attachToRoot is false because the RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return PackageSectionViewHolder(view, actionHandler)
        }
    }
}
