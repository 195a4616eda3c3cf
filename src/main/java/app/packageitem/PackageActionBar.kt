/*
 * Builds the top bar of a package section: a back button, follow and flip compose buttons, and a
 * section title that shows either a masthead image or text. In measuring, the title gets only the
 * width left after the three buttons, and the bar takes exactly the size its specs give. In
 * layout, the title is centered unless that would push it past the right-hand buttons. setSection
 * fills in the title and decides which buttons are visible, so it must run before the bar shows
 * section content.
 */
package app.packageitem

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.colorFilterFor
import app.ui.getBooleanAttr
import app.ui.resolveAttrData
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.SectionTitleView
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.decorateHashtag

class PackageActionBar(context: Context) : MarginLayoutGroup(context) {

    private val backButton: View
    val sectionTitleView: SectionTitleView
    private val titleView: TextView
    private val headerImage: FLMediaView
    val flipComposeButton: View
    val followButton: FollowButton


    init {

        // Inflate Layout
        val xml: Int

        xml = R.layout.package_action_bar_ngl
        LayoutInflater.from(context).inflate(xml, this)

        val actionBarHeight = resources.getDimensionPixelSize(R.dimen.package_action_bar_height)
        // The bar takes the full parent width and a fixed height from the
        // package_action_bar_height dimen.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight)

        setBackgroundColor(resolveAttrData(context, R.attr.backgroundDefault))

        backButton = findViewById(R.id.package_action_bar_back_button)

        // While the title view is looked up, the header drop arrow is tinted with the theme's
        // textPrimary color.
        sectionTitleView = (findViewById(R.id.package_action_bar_title) as SectionTitleView).apply {
            (findViewById(R.id.header_drop_arrow) as ImageView).setColorFilter(
                colorFilterFor(resolveAttrData(getContext(), R.attr.textPrimary)))
        }
        titleView = findViewById(R.id.header_title) as TextView
        headerImage = findViewById(R.id.header_title_image) as FLMediaView
        flipComposeButton = findViewById(R.id.package_action_bar_flip_compose_button)
        followButton = findViewById(R.id.package_action_bar_follow_button) as FollowButton

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val contentLeft = paddingLeft
        val contentTop = paddingTop
        val contentRight = r - l - paddingRight
        val contentBottom = b - t - paddingBottom
        val height = Gravity.CENTER_VERTICAL
        layoutHorizontalRight(backButton, contentLeft, contentTop, contentBottom, height)
        // Each right-side step starts from the value the previous step returned. So the follow
        // button must be laid out before the flip compose button, and both before the title.
        val right = layoutVerticalTop(followButton, contentRight, contentTop, contentBottom, height)
        val titleLeft = contentRight - right
        val titleRight = layoutVerticalTop(flipComposeButton, titleLeft, contentTop, contentBottom,
            height);
        val innerTitleLeft = titleLeft - titleRight
        // keeps the title centered unless the buttons on the right need the room
        val centerTitleRight = contentRight - (contentRight - contentLeft - widthWithMargins(sectionTitleView)) / 2
        // For example, with contentLeft 0, contentRight 1000 and a 400-wide title,
        // centerTitleRight is 1000 - 300 = 700. If the buttons leave innerTitleLeft at 600, min
        // picks 600 and the title gives up centering.
        val realTitleRight = Math.min(innerTitleLeft, centerTitleRight)
        layoutVerticalTop(sectionTitleView, realTitleRight, contentTop, contentBottom, height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildWithMargins(backButton, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(flipComposeButton, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(followButton, widthMeasureSpec, heightMeasureSpec)
        // The buttons are measured first because their widths with margins form the widthUsed that
        // limits the title.
        val widthUsed = widthWithMargins(backButton) + widthWithMargins(flipComposeButton) + widthWithMargins(followButton)
        measureChildWithMargins(sectionTitleView, widthMeasureSpec, widthUsed, heightMeasureSpec, 0)
        setMeasuredDimension(
            View.MeasureSpec.getSize(widthMeasureSpec),
            View.MeasureSpec.getSize(heightMeasureSpec)
        )
    }

    fun setSection(section: Section) {
        var isDarkMasthead = context.getBooleanAttr(R.attr.isDarkTheme, false)
        // A dark theme picks the light masthead logo, and otherwise the dark logo is used.
        val mastheadImage = if (isDarkMasthead)
            section.meta.mastheadLogoLight
        else
            section.meta.mastheadLogoDark
        // The image takes the place of the text title only when a logo exists and has a valid URL.
        // Otherwise the text title is shown and the image is hidden.
        if (mastheadImage != null && mastheadImage.hasValidUrl()) {
            titleView.visibility = View.GONE
            headerImage.apply {
                setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                ImageManager.createLoader(getContext()).load(mastheadImage)
                    .fit()
                    .into((headerImage))
                visibility = View.VISIBLE
            }
        } else {
            titleView.apply {
                // Topic titles get hashtag decoration. A null displayTitle leaves the text null.
                text = if (section.isTopic) section.displayTitle?.decorateHashtag() else section.displayTitle
                setTextColor(resolveAttrData(context, R.attr.textPrimary));
                visibility = View.VISIBLE
            }
            headerImage.visibility = View.GONE
        }
        val user = FlipboardManager.instance.user
        flipComposeButton.visibility = if (section.canFlipInto(user)) View.VISIBLE else View.GONE
        val canAddToFlipboard = section.canAddToFlipboard(user)
        followButton.setVisibility(if (canAddToFlipboard) View.VISIBLE else View.GONE)
        if (canAddToFlipboard) {
            // The follow button is bound to the user's own section with the same remoteId when
            // there is one, and falls back to the given section otherwise.
            followButton.section = user.findSection(section.remoteId) ?: section
        }
    }
}
