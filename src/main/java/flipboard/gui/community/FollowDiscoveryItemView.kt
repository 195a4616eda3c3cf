/*
 * Lays out one follow-discovery row, with the avatar on the left, the title above the subtitle
 * beside it, and a follow button on the right. onMeasure reserves the avatar and button widths for
 * the text and takes the tallest column as the height, and onLayout places the children in that
 * arrangement. setItem turns a recommendation into bindItem arguments. bindItem wires the follow
 * button to call onFollow and makes a row click open the section.
 */
package flipboard.gui.community

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import flipboard.app.R
import app.ui.setTextOrHide
import app.ui.StringFormatter
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.section.AvatarLoader
import flipboard.service.FlipboardManager
import flipboard.service.Section
import kotlin.math.max

/**
 * A list item view intended for use with [FollowDiscoveryListView] with the usual
 * follow button.
 */
class FollowDiscoveryItemView(
    context: Context
) : MarginLayoutGroup(context) {
    /**
     * Called with this view when the follow button is clicked; it is only hooked up when bindItem
     * receives a section.
     */
    var onFollow: ((FollowDiscoveryItemView) -> Unit)? = null

    private val titleView: TextView by bindViewProperty(R.id.follow_discovery_list_item_title)
    private val subtitleView: TextView by bindViewProperty(R.id.follow_discovery_list_item_subtitle)
    private val avatarView: FLMediaView by bindViewProperty(R.id.follow_discovery_list_item_avatar)
    private val followButton: FollowButton by bindViewProperty(R.id.follow_discovery_list_item_follow_button)

    private val avatarSize by bindViewResIdLazy(R.dimen.search_row_magazine_icon_width)
    private val borderThicknessPx by bindViewResIdLazy(R.dimen.facepile_border_thickness)

    init {
        // inflate the view
        LayoutInflater.from(context).inflate(R.layout.item_follow_discovery_list_item, this)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val contentLeft = paddingLeft
        val contentRight = r - l - paddingRight
        val contentTop = paddingTop
        val contentBottom = b - t - paddingBottom

        var leftEdge = contentLeft
        // The code adds each layout call's return value to the running edge, so leftEdge moves
        // past the avatar and titleBottomEdge past the title, which puts the subtitle directly
        // below the title.
        leftEdge += layoutHorizontalLeft(avatarView, leftEdge, contentTop, contentBottom, Gravity.CENTER_VERTICAL)

        var titleBottomEdge = contentTop
        titleBottomEdge += layoutVerticalTop(titleView, titleBottomEdge, leftEdge, contentRight, Gravity.LEFT)

        layoutVerticalTop(subtitleView, titleBottomEdge, leftEdge, contentRight, Gravity.LEFT)

        // place the follow button on the right
        layoutHorizontalRight(followButton, contentRight, contentTop, contentBottom, Gravity.CENTER_VERTICAL)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measured width is always the spec's full size, whatever the measure mode.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec)

        measureWithMargins(avatarView, widthMeasureSpec, heightMeasureSpec)
        measureWithMargins(followButton, widthMeasureSpec, heightMeasureSpec)

        // the title and subtitle can fill all available space
        val reservedWidth = widthWithMargins(avatarView) + widthWithMargins(followButton)
        // The text gets the full width minus the avatar and button widths; its height is measured
        // with nothing reserved.
        measureChildWithMargins(titleView, widthMeasureSpec, reservedWidth, heightMeasureSpec, 0)
        measureChildWithMargins(subtitleView, widthMeasureSpec, reservedWidth, heightMeasureSpec, 0)

        // we're as big as our tallest element
        val textHeight = heightWithMargins(titleView) + heightWithMargins(subtitleView)
        // Example: padding of 8 and 8, an avatar of 48, title 20 plus subtitle 16 (36) and a
        // button of 32 give 16 + max(48, 36, 32) = 64.
        val computedHeight = paddingTop + paddingBottom + max(heightWithMargins(avatarView),
            max(textHeight, heightWithMargins(followButton)))

        setMeasuredDimension(maxWidth, computedHeight)
    }

    /**
     * Binds the [section] properties to view members.
     *
     * Passing 'null' for [section] leaves the follow button and click action unbound.
     */
    fun bindItem(
        title: String?,
        subtitle: String?,
        avatar: String?,
        section: Section?,
        followerCount: Int = 0
    ) {
        titleView.text = title

        // A count of 0 or less leaves the subtitle as it is, and 1 uses the singular header. A
        // count of 5 fills the plural format with 5 and, if the subtitle is not blank, joins the
        // two with the dot separator.
        val descriptionWithFollowers = when {
            followerCount <= 0 -> subtitle
            else -> {
                val countDescription = if (followerCount == 1) {
                    context.getString(R.string.follower_list_header_singular)
                } else {
                    StringFormatter.format(
                        context.getString(R.string.follower_list_header_plural_format),
                        followerCount
                    )
                }
                if (subtitle.isNullOrBlank()) {
                    countDescription
                } else {
                    "$countDescription${context.getString(R.string.dot_separator)}$subtitle"
                }
            }
        }

        subtitleView.setTextOrHide(descriptionWithFollowers)
        AvatarLoader.loadAvatar(context, title, avatar, avatarView, avatarSize, borderThicknessPx)

        // if we have a section to the bind the follow button to, wire it up
        section?.let {
            followButton.setFrom("follow_discovery")
            followButton.setSection(it)
            followButton.setOnClickListener {
                onFollow?.invoke(this@FollowDiscoveryItemView)
            }

            setOnClickListener(FollowDiscoveryClickListener(this, section))
        }
    }

    fun setItem(item: Section.RecommendationItem) {
        // A null remoteId gives no section; otherwise the user's section for that id is reused, or
        // a new one is built from the id and title.
        val section = item.remoteId?.let {
            FlipboardManager.instance.user.getSection(it)
                ?: Section(it, null, item.title, null, null, false)
        }
        // Followers arrive as text; anything toIntOrNull rejects, such as "1.2k", becomes 0, and
        // then no count is shown.
        bindItem(
            item.title,
            item.description,
            item.image?.smallestAvailableUrl,
            section,
            item.followers?.toIntOrNull() ?: 0
        )
    }
}
