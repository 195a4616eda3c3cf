/*
 * Header view for a section's content guide that inflates its children and then measures and
 * positions them itself in a single vertical stack. Callers set the title, the description, the
 * avatar mode and whether the options button shows. The avatar mode chooses between a large avatar
 * at the top, a small avatar in the author row, or no avatar. onMeasure and onLayout go through
 * the children in the same order, while the options button sits at the end edge and adds no
 * height.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.setTextOrHide
import flipboard.gui.MarginLayoutGroup
import flipboard.model.Image
import flipboard.util.ImageManager

/**
 * Shows the header for the content guide in section.
 */
class SectionContentGuideHeaderView(context: Context, attrs: AttributeSet) : MarginLayoutGroup(context, attrs) {
    /**
     * Indicates what sort of avatar UI should be shown.
     */
    enum class AvatarDisplayType {
        /** Show nothing. */
        HIDDEN,
        /** Show a small avatar inline with other, smaller text. */
        SMALL_INLINE,
        /** Show a larger avatar at the top-left. */
        LARGE_TOP,
    }

    /**
     * Bound once in init from the inflated layout, then read by the setters, onMeasure and
     * onLayout.
     */
    private val optionsButton: View
    private val sectionAvatar: ImageView
    private val titleView: TextView
    private val authorRow: View
    private val authorAvatar: ImageView
    private val authorName: TextView
    private val descriptionView: TextView

    private var avatarDisplayType: AvatarDisplayType = AvatarDisplayType.SMALL_INLINE

    /**
     * Called when the user taps the options button.
     */
    var onOptionsClick: (View) -> Unit = NoOpViewAction

    init {
        // Inflating with this view as root attaches the children here, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.section_content_guide_header, this)

        val verticalSpacing = resources.getDimensionPixelSize(R.dimen.spacing_8)
        setPadding(0, verticalSpacing, 0, verticalSpacing)

        optionsButton = findViewById(R.id.section_content_guide_header_options)
        sectionAvatar = findViewById(R.id.section_content_guide_header_section_avatar)
        titleView = findViewById(R.id.section_content_guide_header_title)
        authorRow = findViewById(R.id.section_content_guide_header_author_row)
        authorAvatar = findViewById(R.id.section_content_guide_header_author_avatar)
        authorName = findViewById(R.id.section_content_guide_header_author_name)
        descriptionView = findViewById(R.id.section_content_guide_header_description)

        optionsButton.setOnClickListener(OptionsClickListener(this))
    }

    /**
     * Set the text for the content guide title.
     */
    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /**
     * Sets the avatar for the content guide.
     */
    fun setAvatarUrl(avatarDisplayType: AvatarDisplayType, avatarUrl: String?, authorName: CharSequence?) {
        // A null URL becomes a null Image that still goes to setAvatar and the loader, so the
        // visibility changes apply either way.
        setAvatar(avatarDisplayType, avatarUrl?.let(::Image), authorName)
    }

    /**
     * Sets the avatar for the content guide.
     */
    fun setAvatar(
        avatarDisplayType: AvatarDisplayType,
        authorAvatar: Image? = null,
        authorName: CharSequence? = null,
    ) {
        this.avatarDisplayType = avatarDisplayType
        // HIDDEN hides both avatar places and loads no image; the author name is dropped.
        if (avatarDisplayType == AvatarDisplayType.HIDDEN) {
            sectionAvatar.visibility = View.GONE
            this.authorRow.visibility = View.GONE
        } else {
            val loader: ImageView

            // SMALL_INLINE uses the author row and its small avatar, while LARGE_TOP shows only
            // the section avatar and ignores the author name.
            if (avatarDisplayType == AvatarDisplayType.SMALL_INLINE) {
                sectionAvatar.visibility = View.GONE
                this.authorRow.visibility = View.VISIBLE
                this.authorName.setTextOrHide(authorName)
                loader = this.authorAvatar
            } else {
                sectionAvatar.visibility = View.VISIBLE
                this.authorRow.visibility = View.GONE
                loader = this.sectionAvatar
            }

            // Loads into whichever avatar view the chosen mode made visible, with avatar_default
            // as the placeholder.
            ImageManager.createLoader(context)
                .placeholder(R.drawable.avatar_default)
                .image(authorAvatar)
                .into(loader)
        }
    }

    /**
     * Sets the description text for the content guide.
     */
    fun setDescription(description: CharSequence?) {
        descriptionView.setTextOrHide(description)
    }

    /**
     * Sets whether the options button is displayed or not.
     */
    fun setOptionsButtonVisibility(visible: Boolean) {
        optionsButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var y = paddingTop
        val leftBound = paddingLeft
        // Bounds are in this view's own coordinates: with l=100, r=500 and paddingRight=16,
        // rightBound is 384.
        val rightBound = r - l - paddingRight

        // The options button does not advance y, so the avatar or title starts at the same top
        // beside it.
        layoutVerticalTop(optionsButton, y, leftBound, rightBound, Gravity.END)
        y += layoutVerticalTop(sectionAvatar, y, leftBound, rightBound, Gravity.START)
        y += layoutVerticalTop(titleView, y, leftBound, rightBound, Gravity.START)
        y += layoutVerticalTop(authorRow, y, leftBound, rightBound, Gravity.START)
        layoutVerticalTop(descriptionView, y, leftBound, rightBound, Gravity.START)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the padding plus each stacked child's height with margins and ignores
        // heightMeasureSpec; e.g. total padding 16 with children of 40, 24, 20 and 60 gives 160.
        var height = paddingTop + paddingBottom

        // Measure the options button first; the views beside it get the remaining width.
        measureChildWithMargins(optionsButton, widthMeasureSpec, heightMeasureSpec)
        // Passed below as width already used, so despite its name this is the space the button
        // takes, not a maximum.
        val avatarMaxWidth = widthWithMargins(optionsButton)

        measureChildWithMargins(sectionAvatar, widthMeasureSpec, avatarMaxWidth, heightMeasureSpec, 0)
        height += heightWithMargins(sectionAvatar)

        measureChildWithMargins(titleView, widthMeasureSpec, avatarMaxWidth, heightMeasureSpec, 0)
        height += heightWithMargins(titleView)

        measureChildWithMargins(authorRow, widthMeasureSpec, avatarMaxWidth, heightMeasureSpec, 0)
        height += heightWithMargins(authorRow)

        // Unlike the rows above, the description is measured without the button's width counted as
        // used.
        measureChildWithMargins(descriptionView, widthMeasureSpec, heightMeasureSpec)
        height += heightWithMargins(descriptionView)

        // Width is the spec's size whatever its mode, so the view takes all the width offered.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, height)
    }
}
