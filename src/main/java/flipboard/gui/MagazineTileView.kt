/*
 * Draws a square tile for a magazine, a board or a community group. It shows a background image, a
 * title, a subtitle and three icons: type, private and options. Each bind method first resets the
 * image view and hides or clears the details, so a reused tile shows nothing from its last item.
 * onMeasure sizes the title and subtitle around the options icon and the bottom icons. onLayout
 * then places the views in those same areas.
 */
package flipboard.gui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R.drawable as DrawableRes
import flipboard.app.R.id as IdRes
import flipboard.app.R.layout as LayoutRes
import flipboard.app.R.string as StringRes
import app.ui.StringFormatter
import flipboard.gui.section.community.CommunityGroupItem
import flipboard.gui.section.community.GroupRow
import flipboard.model.Magazine
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.util.ImageManager

class MagazineTileView(context: Context) : MarginLayoutGroup(context) {
    private val backgroundImageView by bindViewProperty<FLMediaView>(IdRes.magazine_tile_image)
    val titleTextView by bindViewProperty<TextView>(IdRes.magazine_tile_title)
    private val subtitleTextView by bindViewProperty<TextView>(IdRes.magazine_tile_subtitle)
    private val typeIconView by bindViewProperty<ImageView>(IdRes.magazine_tile_type_icon)
    private val privateIconView by bindViewProperty<ImageView>(IdRes.magazine_tile_private_icon)
    private val iconsSpacerView by bindViewProperty<View>(IdRes.magazine_tile_icons_right_spacer)
    private val optionsIconView by bindViewProperty<ImageView>(IdRes.magazine_tile_options)

    init {
        // Inflating the magazine_tile layout into this group adds the children that the IdRes ids
        // refer to.
        LayoutInflater.from(getContext()).inflate(LayoutRes.magazine_tile, this)
    }

    /**
     * Accepts a GroupRow and dispatches to the appropriate method.
     */
    fun bindGridItem(magazineGridItem: GroupRow, showDetails: Boolean, showOptions: Boolean, placeholder: Int) {
        if (magazineGridItem is GroupRow.MagazineTile) {
            bindMagazine(magazineGridItem.magazine, showDetails, showOptions, placeholder)
        } else if (magazineGridItem is GroupRow.BoardTile) {
            // Any other GroupRow kind is ignored, and the tile keeps whatever it showed before.
            bindSection(magazineGridItem.boardInfo, showOptions, placeholder)
        }
    }

    /**
     * The four edges are in the view's own coordinates after padding. For example, right - left =
     * 300 with paddingRight 10 gives endEdge 290.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val endEdge = right - left - paddingRight
        val bottomEdge = bottom - top - paddingBottom
        layoutCentered(backgroundImageView, paddingLeft, paddingTop, endEdge, bottomEdge)
        // The return value is subtracted from endEdge, so the title stops at the options icon. If
        // it returns 40, the title spans from paddingLeft to 250.
        val optionsLeft = endEdge - layoutHorizontalRight(optionsIconView, endEdge, paddingTop, bottomEdge, Gravity.TOP)
        // The return value plus paddingTop gives the top of the subtitle, so the subtitle sits
        // under the title.
        val subtitleY = layoutVerticalTop(titleTextView, paddingTop, paddingLeft, optionsLeft, Gravity.START) + paddingTop
        layoutVerticalTop(subtitleTextView, subtitleY, paddingLeft, endEdge, Gravity.START)
        // The bottom icons are placed right to left: first the spacer, then the type icon to its
        // left, then the private icon to the left of the type icon.
        val iconsLeft = endEdge - layoutHorizontalRight(iconsSpacerView, endEdge, paddingTop, bottomEdge, Gravity.BOTTOM)
        val privateIconLeft = iconsLeft - layoutHorizontalRight(typeIconView, iconsLeft, paddingTop, bottomEdge, Gravity.BOTTOM)
        layoutHorizontalRight(privateIconView, privateIconLeft, paddingTop, bottomEdge, Gravity.BOTTOM)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The tile is square: both specs take the available width.
        val dimension = MeasureSpec.getSize(widthMeasureSpec)
        val widthSpec = MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(dimension, MeasureSpec.EXACTLY)
        measureChildView(backgroundImageView, widthSpec, heightSpec)
        measureChildView(optionsIconView, widthSpec, heightSpec)
        // The options icon is measured first because its width with margins is passed as used
        // width, which keeps the title out from under the icon.
        measureChildWithMargins(titleTextView, widthSpec, widthWithMargins(optionsIconView), heightSpec, 0)
        measureChildView(iconsSpacerView, widthSpec, heightSpec)
        measureChildView(typeIconView, widthSpec, heightSpec)
        measureChildView(privateIconView, widthSpec, heightSpec)
        // The subtitle has to leave room for the title and the taller bottom icon. With a title of
        // 48, a type icon of 20 and a private icon of 24, 72 is reserved.
        val requiredBottomMargin = heightWithMargins(titleTextView) + Math.max(heightWithMargins(typeIconView), heightWithMargins(privateIconView))
        measureChildWithMargins(subtitleTextView, widthSpec, 0, heightSpec, requiredBottomMargin)
        super.onMeasure(widthSpec, heightSpec)
    }

    /**
     * Community group tiles never show the private or type icon and always have an empty subtitle.
     * Only the image, the title and, if requested, the options icon show.
     */
    fun bindGroupItem(groupItem: CommunityGroupItem, showOptions: Boolean, placeholder: Int) {
        val magazine = groupItem.magazine
        backgroundImageView.reset()
        ImageManager.createLoader(context).placeholder(placeholder).loadImage(magazine.image).into(backgroundImageView)
        privateIconView.visibility = View.GONE
        typeIconView.visibility = View.GONE
        subtitleTextView.text = ""
        titleTextView.text = magazine.title
        optionsIconView.visibility = if (showOptions) View.VISIBLE else View.GONE
    }

    private fun bindMagazine(magazine: Magazine, showDetails: Boolean, showOptions: Boolean, placeholder: Int) {
        backgroundImageView.reset()
        ImageManager.createLoader(context).placeholder(placeholder).loadImage(magazine.image).into(backgroundImageView)
        privateIconView.visibility = View.GONE
        typeIconView.visibility = View.GONE
        subtitleTextView.text = ""
        titleTextView.text = magazine.title
        // The details start out hidden above and are only shown here when showDetails is true.
        if (showDetails) {
            // The private icon shows when isMagazineVisible() returns false.
            privateIconView.visibility = if (magazine.isMagazineVisible()) View.GONE else View.VISIBLE
            val userId = magazine.author?.userid
            // The type icon and byline show only when the author's userid differs from the current
            // user's uid.
            if (userId != FlipboardManager.instance.user.uid) {
                typeIconView.setImageResource(DrawableRes.ic_group_small)
                typeIconView.visibility = View.VISIBLE
                // When the author or its display name is null, let yields null and the subtitle is
                // set to null.
                subtitleTextView.text = magazine.author?.authorDisplayName?.let {
                    StringFormatter.format(resources.getString(StringRes.toc_magazine_byline), magazine.author!!.authorDisplayName)
                }
            }
        }
        optionsIconView.visibility = if (showOptions) View.VISIBLE else View.GONE
    }

    /**
     * The board image comes from the user's own section with the same remote id. If the user has
     * no such section, a null image is passed to the loader and the placeholder stays.
     */
    private fun bindSection(section: TocSection?, showOptions: Boolean, placeholder: Int) {
        backgroundImageView.reset()
        val boardSection = FlipboardManager.instance.user.getSection(section!!.getRemoteid())
        val availableImage = boardSection?.getTocItem()?.getAvailableImage()
        ImageManager.createLoader(context).placeholder(placeholder).loadImage(availableImage).into(backgroundImageView)
        subtitleTextView.text = ""
        titleTextView.text = section.getTitle()
        // Board tiles always show the private icon. The type icon uses the smart drawable and is
        // visible only when the section has a root topic.
        privateIconView.visibility = View.VISIBLE
        typeIconView.visibility = if (section.getRootTopic() != null) View.VISIBLE else View.GONE
        typeIconView.setImageResource(DrawableRes.ic_smart_small)
        optionsIconView.visibility = if (showOptions) View.VISIBLE else View.GONE
    }


}
