/*
 * Custom layout for a profile header that stacks a card, an avatar, a name, a username/followers
 * row and a bio, and animates the avatar as the parent AppBarLayout collapses. onMeasure sums
 * child heights, then derives the scroll range and the scale that shrinks the avatar to icon size.
 * onLayout places the children and computes the offset that moves the avatar's centre onto a
 * placeholder's centre. The offset listener, registered only while attached under an AppBarLayout,
 * reads these fields to scale and move the avatar. bindAccount and bindSection fill the same
 * views, either from the signed-in account or from a section's profile link.
 */
package flipboard.gui.board

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.util.lerp
import app.util.setTextOrHide
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.section.AvatarLoader
import flipboard.model.Image
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager

class ProfileHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
        MarginLayoutGroup(context, attrs) {

    /**
     * Each child view is reached through a delegate built from its id. The ids belong to the
     * profile_header layout inflated in init.
     */
    private val avatarImageViewPlaceholderDelegate = bindViewProperty<View>(R.id.profile_header_avatar_placeholder)
    private val avatarImageViewPlaceholder by avatarImageViewPlaceholderDelegate

    private val avatarImageViewDelegate = bindViewProperty<ImageView>(R.id.profile_header_avatar)
    private val avatarImageView by avatarImageViewDelegate

    private val cardViewDelegate = bindViewProperty<View>(R.id.profile_header_card)
    private val cardView by cardViewDelegate

    private val nameTextViewDelegate = bindViewProperty<TextView>(R.id.profile_header_name)
    private val nameTextView by nameTextViewDelegate

    private val usernameAndFollowersCountLayoutDelegate = bindViewProperty<View>(R.id.profile_header_username_and_followers_count)
    private val usernameAndFollowersCountLayout by usernameAndFollowersCountLayoutDelegate

    private val usernameTextViewDelegate = bindViewProperty<TextView>(R.id.profile_header_username)
    private val usernameTextView by usernameTextViewDelegate

    private val followersCountSeparatorViewDelegate = bindViewProperty<View>(R.id.profile_header_followers_count_separator)
    private val followersCountSeparatorView by followersCountSeparatorViewDelegate

    private val followersCountTextViewDelegate = bindViewProperty<TextView>(R.id.profile_header_followers_count)
    private val followersCountTextView by followersCountTextViewDelegate

    private val bioTextViewDelegate = bindViewProperty<TextView>(R.id.profile_header_bio)
    private val bioTextView by bioTextViewDelegate

    /**
     * Dimension resources read through lazy delegates. The first is the size of the generated
     * default avatar, the second is the avatar's collapsed target width, and the third is the
     * padding beside the verified icon.
     */
    private val profileAvatarSizeDelegate = bindViewResIdLazy(R.dimen.profile_avatar_size)
    private val profileAvatarSize by profileAvatarSizeDelegate

    private val profileButtonsIconSizeDelegate = bindViewResIdLazy(R.dimen.home_carousel_header_profile_icon_size)
    private val profileButtonsIconSize by profileButtonsIconSizeDelegate

    private val verifiedIconPaddingDelegate = bindViewResIdLazy(R.dimen.item_space_very_small)
    private val verifiedIconPadding by verifiedIconPaddingDelegate

    /**
     * A single instance, so the object removed in onDetachedFromWindow is the same one added in
     * onAttachedToWindow.
     */
    private val offsetUpdateListener = OffsetUpdateListener()

    /** The length of downward scroll. (negative) */
    private var scrollRange = 0F
    /** The desired avatar scale. */
    private var avatarScale = 1F
    /** Horizontal offset that moves [avatarImageView] to the centre of [avatarImageViewPlaceholder] */
    private var avatarOffsetX = 0
    /** Vertical offset that moves [avatarImageView] to the centre of [avatarImageViewPlaceholder] */
    private var avatarOffsetY = 0

    /**
     * Both callbacks are nullable, and a click with no listener set does nothing. The avatar, name
     * and username all share the profile callback; only the followers count uses the followers
     * callback.
     */
    var onProfileClickListener: (() -> Unit)? = null
    var onFollowersClickListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.profile_header, this)

        avatarImageView.setOnClickListener { onProfileClickListener?.invoke() }
        nameTextView.setOnClickListener { onProfileClickListener?.invoke() }
        usernameTextView.setOnClickListener { onProfileClickListener?.invoke() }
        followersCountTextView.setOnClickListener { onFollowersClickListener?.invoke() }
    }

    /**
     * The listener is added only when the direct parent is an AppBarLayout. Under any other parent
     * the card and avatar never move.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val appBarLayout = parent
        if (appBarLayout is AppBarLayout) {
            appBarLayout.addOnOffsetChangedListener(offsetUpdateListener)
        }
    }

    /**
     * Removes the listener before the base detach, so the AppBarLayout stops calling into this
     * view once it leaves the window.
     */
    override fun onDetachedFromWindow() {
        val appBarLayout = parent
        if (appBarLayout is AppBarLayout) {
            appBarLayout.removeOnOffsetChangedListener(offsetUpdateListener)
        }
        super.onDetachedFromWindow()
    }

    /**
     * Stacks the children top-down: each child's top is the previous child's top plus the value
     * placeVerticalStart returns for that previous child.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val paddingRight = paddingRight
        // right - left is this view's width, so localRight is the inner right edge in this view's
        // own coordinates.
        val localRight = right - left - paddingRight

        val cardViewTop = paddingTop
        // The card's return value is discarded, so the avatar starts at the same top as the card
        // and overlaps the card's area rather than sitting below it.
        placeVerticalStart(cardView, cardViewTop, paddingLeft, localRight, Gravity.CENTER_HORIZONTAL)

        val avatarTop = cardViewTop + placeVerticalStart(avatarImageView, cardViewTop, paddingLeft, localRight, Gravity.START)
        val nameTop = avatarTop + placeVerticalStart(nameTextView, avatarTop, paddingLeft, localRight, Gravity.START)
        val usernameAndFollowersCountTop = nameTop + placeVerticalStart(usernameAndFollowersCountLayout, nameTop, paddingLeft, localRight, Gravity.START)
        placeVerticalStart(bioTextView, usernameAndFollowersCountTop, paddingLeft, localRight, Gravity.START)

        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL

        // The placeholder sits at the start edge (the right edge in RTL), centred vertically
        // within minimumHeight. The avatar is moved onto it as the bar collapses.
        placeHorizontalStart(avatarImageViewPlaceholder, if (isRtl) localRight else paddingLeft, 0, minimumHeight, Gravity.CENTER_VERTICAL, isRtl)

        // The offsets align centres rather than edges. Example (LTR): placeholder left 0, width 40
        // and avatar left 16, width 80 give 0 - 16 + (40 - 80) / 2 = -36. That moves the avatar
        // centre from 56 to 20.
        avatarOffsetX =
                if (isRtl) {
                    // RTL measures from the right edges. Example: placeholder right 400, width 40
                    // and avatar right 384, width 80 give 16 + 20 = 36, moving the avatar centre
                    // from 344 to 380.
                    avatarImageViewPlaceholder.right - avatarImageView.right - (avatarImageViewPlaceholder.measuredWidth - avatarImageView.measuredWidth) / 2
                } else {
                    avatarImageViewPlaceholder.left - avatarImageView.left + (avatarImageViewPlaceholder.measuredWidth - avatarImageView.measuredWidth) / 2
                }
        // This offset ignores scrolling; the listener subtracts verticalOffset separately.
        avatarOffsetY =
                avatarImageViewPlaceholder.top - avatarImageView.top + (avatarImageViewPlaceholder.measuredHeight - avatarImageView.measuredHeight) / 2
    }

    /**
     * Every child is measured against this view's own specs. The card and the placeholder are
     * measured but not counted, so the height comes only from the avatar, name, username row and
     * bio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildView(avatarImageViewPlaceholder, widthMeasureSpec, heightMeasureSpec)
        measureChildView(avatarImageView, widthMeasureSpec, heightMeasureSpec)
        measureChildView(cardView, widthMeasureSpec, heightMeasureSpec)
        measureChildView(nameTextView, widthMeasureSpec, heightMeasureSpec)
        measureChildView(usernameAndFollowersCountLayout, widthMeasureSpec, heightMeasureSpec)
        measureChildView(bioTextView, widthMeasureSpec, heightMeasureSpec)

        val height = avatarImageView.heightWithMargins +
                nameTextView.heightWithMargins +
                usernameAndFollowersCountLayout.heightWithMargins +
                bioTextView.heightWithMargins

        // Width always takes the spec size, even for wrap_content. Height follows the spec through
        // resolveSize.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                View.resolveSize(height, heightMeasureSpec))

        // Example: minimumHeight 56 and a measured height of 300 give -244. The AppBarLayout's
        // verticalOffset also goes negative while collapsing, so their ratio in the listener is
        // positive.
        scrollRange = (minimumHeight - measuredHeight).toFloat()
        // The guard avoids dividing by a zero width, in which case avatarScale keeps its previous
        // value. Example: an icon size of 32 and an avatar width of 80 give 0.4.
        if (avatarImageView.measuredWidth > 0) {
            avatarScale = profileButtonsIconSize.toFloat() / avatarImageView.measuredWidth
        }
    }

    /**
     * Both followers views are hidden when the user service asks for it. Otherwise the separator
     * shows only for non-blank text, and setTextOrHide decides the count view's visibility.
     */
    fun setFollowersCount(followersCount: String?) {
        val accountService = FlipboardManager.instance.user
        if (accountService.shouldHideFollowersCount()) {
            followersCountSeparatorView.visibility = View.GONE
            followersCountTextView.visibility = View.GONE
        } else {
            val isCountBlank = followersCount.isNullOrBlank()
            followersCountSeparatorView.visibility = if (isCountBlank) View.GONE else View.VISIBLE
            followersCountTextView.setTextOrHide(followersCount)
        }
    }

    /**
     * Without a "flipboard" account, the name falls back to the your_profile string and username
     * and bio stay null. The avatar then uses the default drawable.
     */
    fun bindAccount(context: Context) {
        var name: String?
        var username: String? = null
        var bio: String? = null

        val account = FlipboardManager.instance.user.getAccount("flipboard")
        val avatarUrl: String?
        if (account != null) {
            avatarUrl = account.avatarUrl
            name = account.name
            username = "@" + account.username
            bio = account.userService?.description
        } else {
            avatarUrl = null
            name = context.getString(R.string.your_profile)
        }
        // The default avatar is built from the account name, which is null when there is no
        // account. It serves both as the loading placeholder and as the final image when there is
        // no URL.
        val defaultAvatar = AvatarLoader.defaultAvatar(context, account?.name, profileAvatarSize)
        if (avatarUrl != null) {
            ImageManager
                    .createLoader(context)
                    .prepare()
                    .placeholder(defaultAvatar)
                    .load(avatarUrl)
                    .into(avatarImageView)
        } else {
            avatarImageView.setImageDrawable(defaultAvatar)
        }
        nameTextView.setTextOrHide(name)
        usernameTextView.setTextOrHide(username)
        bioTextView.setTextOrHide(bio)
    }

    /**
     * The name always comes from the section title. The avatar, username, bio and verified flag
     * come from the profile link only when it is present.
     */
    fun bindSection(section: Section) {
        var avatarUrl: Image? = null
        val name = section.title
        var username: String? = null
        var bio: String? = null
        var isVerified: String? = null

        val profile = section.meta.profileSectionLink
        if (profile != null) {
            avatarUrl = profile.image
            username = "@" + profile.username
            bio = profile.description
            isVerified = profile.verifiedType
        }

        val defaultAvatar = AvatarLoader.defaultAvatar(context, name, profileAvatarSize)
        if (avatarUrl != null) {
            ImageManager
                    .createLoader(context)
                    .prepare()
                    .placeholder(defaultAvatar)
                    .loadImage(avatarUrl)
                    .into(avatarImageView)
        } else {
            avatarImageView.setImageDrawable(defaultAvatar)
        }
        nameTextView.setTextOrHide(name)
        // Any non-null verifiedType adds the icon, whatever its value. The icon goes in the
        // right-hand slot, with verifiedIconPadding between it and the text.
        if (isVerified != null) {
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_account, 0)
            nameTextView.compoundDrawablePadding = verifiedIconPadding
        }
        usernameTextView.setTextOrHide(username)
        bioTextView.setTextOrHide(bio)
    }

    /**
     * Runs on each AppBarLayout offset change. The card and the avatar both add -verticalOffset to
     * their translationY, which cancels the scroll, while the avatar also shrinks and slides
     * toward the placeholder.
     */
    private inner class OffsetUpdateListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
            // animate profile header while the AppBarLayout scrolls
            cardView.translationY = -verticalOffset.toFloat()

            // Both verticalOffset and scrollRange are negative, and dividing by 0.4 completes the
            // animation after 40% of the range, after which the value is capped at 1. Example:
            // range -244 and offset -61 give 0.25 / 0.4 = 0.625.
            val scrollProgress = Math.min(verticalOffset / scrollRange / 0.4f, 1f)
            // Interpolates between full size and avatarScale by scrollProgress, so the avatar
            // reaches icon size when progress is 1.
            val scale = lerp(scrollProgress, 1F, avatarScale)

            avatarImageView.scaleX = scale
            avatarImageView.scaleY = scale
            // At progress 1 the avatar is translated by the full offset computed in onLayout,
            // putting its centre on the placeholder's centre.
            avatarImageView.translationX = scrollProgress * avatarOffsetX
            avatarImageView.translationY = scrollProgress * avatarOffsetY - verticalOffset
        }
    }
}
