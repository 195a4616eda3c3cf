package flipboard.gui.comments

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import app.ui.ViewProperty
import flipboard.gui.FLMediaView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.section.AvatarLoader

/**
 * A custom layout that displays a facepile of overlapping avatars. Avatar views beyond the ones
 * needed for the current list are kept as GONE and reused by later updates.
 */
class OverlappingFacePileView(context: Context, attrs: AttributeSet) : MarginLayoutGroup(context, attrs) {

    /** Avatar size can be overridden after inflation as needed. */
    private val avatarSizeProperty = ViewProperty(AvatarSizeDefault(this))

    var avatarSize: Int by avatarSizeProperty

    /** Overlap between successive avatars. Positive means avatars are laid out overlapping, negative means avatars are laid out spaced apart. */
    private val avatarOverlapProperty = ViewProperty(AvatarOverlapDefault(this))

    private var avatarOverlap: Int by avatarOverlapProperty

    /** Thickness of the border around the avatars. Defined in @dimen/facepile_border_thickness. */
    private val borderThicknessProperty = bindViewResIdLazy(R.dimen.facepile_border_thickness)

    /**
     * Read only when setFacePileList loads avatars. A new color shows after the next list update.
     */
    var facePileBorderColor: Int = Color.WHITE

    /** The avatars being shown in the facepile. */
    private var facePileAvatars: List<FacePileAvatar> = listOf()

    /** The avatar views, reused across updates. */
    private val avatarViews: MutableList<FLMediaView> = mutableListOf()

    private val borderThicknessPx: Int
        get() = borderThicknessProperty.value

    /** The horizontal spacing between the edges of successive avatars. */
    private val avatarSpacing: Int
        get() = avatarSize - avatarOverlap

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Places visible avatars left to right, each avatarSpacing after the previous one. GONE
        // views are skipped and take no room.
        var nextLeft = paddingLeft
        val nextTop = paddingTop
        val avatarBottom = bottom - top
        val avatarHeight = avatarBottom - paddingBottom
        val avatarCount = avatarViews.size
        for (i in 0 until avatarCount) {
            val avatarView = avatarViews[i]
            if (avatarView.visibility != View.GONE) {
                layoutHorizontalRight(avatarView, nextLeft, nextTop, avatarHeight, Gravity.CENTER)
                nextLeft += avatarSpacing
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: width 200, size 40, overlap 10 gives spacing 30, so maxAvatars = (200 - 10) /
        // 30 = 6, spanning 40 + 30 * 5 = 190. avatarSize must exceed avatarOverlap, or spacing is
        // zero or negative.
        val containerWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // The maximum of the measured width and '0'
        val fixedWidth = if (containerWidth > 0) containerWidth else 0
        // Calculate the maximum number of avatars, including an overlap.
        val maxAvatars = (fixedWidth - avatarOverlap) / avatarSpacing
        val avatarCount = avatarViews.size
        // Measure only the number of avatars that fit. A GONE view is not measured.
        for (i in 0 until avatarCount) {
            val avatar = avatarViews[i]
            // This GONE setting stays after measuring. Only setFacePileList makes views VISIBLE
            // again.
            if (i >= maxAvatars) {
                avatar.visibility = View.GONE
            }
            if (avatar.visibility != View.GONE) {
                measureChildView(avatar, widthMeasureSpec, heightMeasureSpec)
            }
        }
        // Actual avatars limited to the container width. Minimum of the number of avatar views and the number of allowed avatars.
        val actualAvatars = if (avatarCount > maxAvatars) maxAvatars else avatarCount
        // One avatar width plus the spacing of each following avatar, plus padding.
        val measuredWidth = avatarSize + avatarSpacing * (actualAvatars - 1) + paddingLeft + paddingRight
        // Measured height is equal to one avatar height plus padding.
        val measuredHeight = avatarSize + paddingTop + paddingBottom
        // Height ignores heightMeasureSpec. With no avatar views, width comes to avatarOverlap
        // plus padding.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /** Update the face pile list. */
    fun setFacePileList(list: List<FacePileAvatar>) {
        facePileAvatars = list
        // At most 20 avatar views are used. List entries past the twentieth are never shown.
        val maxAvatars = if (facePileAvatars.size > 20) 20 else facePileAvatars.size
        // Negative when enough views already exist. The loop then does nothing, and no view is
        // ever removed.
        val neededAvatars = maxAvatars - avatarViews.size
        for (i in 0 until neededAvatars) {
            val avatarView = FLMediaView(context)
            // Uses avatarSize as it is now. Views created earlier keep their earlier layout size.
            avatarView.layoutParams = ViewGroup.MarginLayoutParams(avatarSize, avatarSize)
            avatarViews.add(avatarView)
            addView(avatarView)
        }

        // Views past maxAvatars are hidden but kept for reuse by later, longer lists.
        for ((i, avatarView) in avatarViews.withIndex()) {
            if (i < maxAvatars) {
                avatarView.visibility = View.VISIBLE
                val facePileAvatar = facePileAvatars[i]
                AvatarLoader.load(
                    context,
                    facePileAvatar.displayName,
                    facePileAvatar.imageUrl,
                    avatarView,
                    avatarSize,
                    borderThicknessPx,
                    facePileBorderColor
                )
            } else {
                avatarView.visibility = View.GONE
            }
        }

        // After updating the list, request a new layout immediately.
        requestLayout()
    }

    class FacePileAvatar(val displayName: String, val imageUrl: String?)

    companion object
}
