/*
 * Builds a black, padded card from an inflated layout that shows a section's tile image, a title
 * set between corner brackets, an author row with avatar and byline, and a description. setItem
 * fills the child views and sets their starting visibility. onMeasure then decides how much of
 * that content fits the given height: it hides the image when it does not fit and limits the
 * description to between one and three lines. onLayout stacks the kept children from top to bottom
 * in a fixed order. feedItem is the state shared by setItem and onMeasure; onMeasure reads it to
 * show again the views it hid on an earlier pass.
 */
package flipboard.gui.section.item

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import flipboard.app.R
import app.ui.getColor
import app.ui.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.gui.MarginLayoutGroup
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.util.ImageManager
import flipboard.util.buildAuthorByline
import kotlin.math.min

class PackageCardView(context: Context, attc: AttributeSet?) : MarginLayoutGroup(context, attc) {
    /**
     * The last item passed to setItem, which stays null until the first non-null call; onMeasure
     * reads it to know whether the image and subtitle have content to show again.
     */
    private var feedItem: FeedItem? = null
  
    private val imageContainer: View
    private val image: FLMediaView
    private val topBracket: View
    private val title: TextView
    private val authorRow: View
    private val avatar: FLMediaView
    private val author: TextView
    private val subtitle: TextView
    private val bottomBracket: View
  
    init {
        // Inflating with this view as root attaches the layout's views to the card, so the
        // findViewById lookups below must run after this call.
        LayoutInflater.from(context).inflate(R.layout.package_link_card, this)
        setBackgroundColor(getColor(context, R.color.true_black))
        val pad = resources.getDimensionPixelSize(R.dimen.spacing_16)
        setPadding(pad, pad, pad, pad)
  
        imageContainer = findViewById(R.id.package_link_card_image_container)
        image = findViewById(R.id.package_link_card_image)
        topBracket = findViewById(R.id.package_link_card_top_left_bracket)
        title = findViewById(R.id.package_link_card_title)
        authorRow = findViewById(R.id.package_link_card_author_row)
        avatar = findViewById(R.id.package_link_card_avatar)
        author = findViewById(R.id.package_link_card_author)
        subtitle = findViewById(R.id.package_link_card_subtitle)
        bottomBracket = findViewById(R.id.package_link_card_bottom_right_bracket)
    }
  
    @SuppressLint("RtlHardcoded")
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = paddingLeft
        val width = r - l - paddingRight
        // Each layoutVerticalTop result is added to this running top offset, so the children stack
        // downward in this order: image, top bracket, title, author row, subtitle, and last the
        // right-aligned bottom bracket.
        var remainingHeight = paddingTop
  
        remainingHeight += layoutVerticalTop(imageContainer, remainingHeight, left, width, Gravity.CENTER_HORIZONTAL)
        remainingHeight += layoutVerticalTop(topBracket, remainingHeight, left, width, Gravity.LEFT)
        remainingHeight += layoutVerticalTop(title, remainingHeight, left, width, Gravity.LEFT)
        remainingHeight += layoutVerticalTop(authorRow, remainingHeight, left, width, Gravity.LEFT)
        remainingHeight += layoutVerticalTop(subtitle, remainingHeight, left, width, Gravity.LEFT)
        layoutVerticalTop(bottomBracket, remainingHeight, left, width, Gravity.RIGHT)
    }
  
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The brackets, title and author row are measured first. The image is shown only if it
        // fits in the remaining space; the subtitle gets what is left and needs at least one line.
        var desiredHeight = 0
  
        measureChildWithMargins(topBracket, widthMeasureSpec, heightMeasureSpec)
        desiredHeight += heightWithMargins(topBracket)
  
        measureChildWithMargins(title, widthMeasureSpec, heightMeasureSpec)
        desiredHeight += heightWithMargins(title)
  
        measureChildWithMargins(authorRow, widthMeasureSpec, heightMeasureSpec)
        desiredHeight += heightWithMargins(authorRow)
  
        measureChildWithMargins(bottomBracket, widthMeasureSpec, heightMeasureSpec)
        desiredHeight += heightWithMargins(bottomBracket)
  
        // Content height available inside the padding. Example: a 600 px spec with 16 px padding
        // gives 568; if the brackets, title and author row take 200, the image fits only if its
        // height with margins is at most 368.
        var remainingHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        // An image hidden by an earlier pass is shown again first, since a GONE view is neither
        // measured nor counted; the check below hides it again if it still does not fit.
        if (feedItem?.section?.tileImage != null) imageContainer.visibility = View.VISIBLE
        measureChildWithMargins(imageContainer, widthMeasureSpec, heightMeasureSpec)
        val imageContainerHeight = heightWithMargins(imageContainer)
        if (imageContainerHeight > remainingHeight - desiredHeight) {
            // If there's no room for the full height, then we won't draw it.
            imageContainer.visibility = View.GONE
        } else {
            desiredHeight += imageContainerHeight
        }
  
        remainingHeight -= desiredHeight
  
        // Whole subtitle lines that fit in what is left, rounded down. Continuing the example with
        // a 300 px image, 568 - 500 leaves 68 px, so a 20 px line height gives 3 lines and a 30 px
        // line height gives 2.
        val subtitleLines = remainingHeight / subtitle.lineHeight
        if (subtitleLines < 1) {
            subtitle.visibility = View.GONE
        } else {
            // Shows the subtitle again only when there is description text, undoing a GONE set by
            // an earlier pass in which it did not fit.
            if (!feedItem?.description.isNullOrEmpty()) {
                subtitle.visibility = View.VISIBLE
            }
            // Cap the number of lines at 3.
            subtitle.maxLines = min(subtitleLines, 3)
            // Passing desiredHeight as the height already used limits the subtitle to the space
            // below the children measured so far.
            measureChildWithMargins(subtitle, widthMeasureSpec, 0, heightMeasureSpec, desiredHeight)
            desiredHeight += heightWithMargins(subtitle)
        }
  
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            paddingTop + desiredHeight + paddingBottom
        )
    }
  
    fun setItem(item: FeedItem?) {
        // A null item is ignored, and the card keeps showing the previous item.
        if (item == null) return
        feedItem = item
  
        // The visibility set here is only the starting state; onMeasure may still hide the image
        // if it does not fit.
        val sectionImage = item.section?.tileImage
        if (sectionImage == null) {
            imageContainer.visibility = View.GONE
        } else {
            imageContainer.visibility = View.VISIBLE
            ImageManager.createLoader(context).load(sectionImage).into(image)
        }
  
        title.text = item.title
  
        val authorImage = item.authorImage
        if (authorImage == null) {
            avatar.visibility = View.GONE
        } else {
            avatar.visibility = View.VISIBLE
            ImageManager.createLoader(context)
                .circleCrop()
                .placeholder(R.drawable.avatar_default)
                .load(authorImage)
                .into(avatar)
        }
  
        val authorByline = buildAuthorByline(
            item,
            context,
            getColor(context, R.color.white),
            FlipboardManager.instance.medium2,
            PackageCardLinkHandler(this)
        )
        author.setTextOrHide(authorByline)
  
        subtitle.setTextOrHide(item.description)
    }
}
