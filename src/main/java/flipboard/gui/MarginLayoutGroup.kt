package flipboard.gui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

/**
 * Children must carry MarginLayoutParams, because the helpers below cast to it. checkLayoutParams
 * makes addView convert any other params through generateLayoutParams.
 */
abstract class MarginLayoutGroup : ViewGroup {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * Measures [view] with its margins and no extra used space.
     */
    protected fun measureChildWithMargins(view: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        // Zero used width and height means the child may take the whole parent spec minus this
        // group's padding and the child's margins.
        measureChildWithMargins(view, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0)
    }

    /**
     * Same as measureChildWithMargins(view, widthSpec, heightSpec).
     */
    protected fun measureChildView(view: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        measureChildWithMargins(view, parentWidthMeasureSpec, parentHeightMeasureSpec)
    }

    override fun measureChildWithMargins(
        child: View?, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        // A null or GONE child is skipped and keeps its previous measured size.
        if (child == null || child.visibility == View.GONE) {
            return
        }
        super.measureChildWithMargins(
            child,
            parentWidthMeasureSpec,
            widthUsed,
            parentHeightMeasureSpec,
            heightUsed
        )
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        // Children added without params fill the parent on both axes.
        return MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return MarginLayoutParams(p)
    }

    companion object {

        /** Height of the view with its top and bottom margins; 0 for a null or GONE view. */
        val View?.heightWithMargins: Int
            get() = heightWithMargins(this)

        /** Width of the view with its left and right margins; 0 for a null or GONE view. */
        val View?.widthWithMargins: Int
            get() = widthWithMargins(this)

        /**
         * Measures [view] with its margins against the parent specs, with no extra padding.
         */
        fun measureWithMargins(view: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
            measureWithMargins(view, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0)
        }

        /**
         * Same as layoutVerticalTop.
         */
        fun placeVerticalStart(view: View?, top: Int, left: Int, right: Int, gravity: Int): Int =
            layoutVerticalTop(view, top, left, right, gravity)

        /**
         * Lays the view out from the start edge [start]: the left edge, or the right edge when
         * [isRtl]. Returns the signed width taken (negative in RTL), so callers add it to a
         * running position.
         */
        fun placeHorizontalStart(view: View?, start: Int, top: Int, bottom: Int, gravity: Int, isRtl: Boolean): Int =
            layoutHorizontalStart(view, start, top, bottom, gravity, !isRtl)

        /**
         * layoutHorizontalLeft that follows the layout direction: in RTL [x] is a right edge and
         * the returned width is negative.
         */
        fun layoutHorizontalLeft(view: View?, x: Int, top: Int, bottom: Int, gravity: Int, isRtl: Boolean): Int =
            layoutHorizontalStart(view, x, top, bottom, gravity, !isRtl)

        /**
         * layoutHorizontalRight that follows the layout direction: in RTL [x] is a left edge and
         * the returned width is positive; otherwise it is negative.
         */
        fun layoutHorizontalRight(view: View?, x: Int, top: Int, bottom: Int, gravity: Int, isRtl: Boolean): Int =
            layoutHorizontalFlipped(view, x, top, bottom, gravity, !isRtl)

        /**
         * Simply measures the [view] with margins included.
         * @param view the view to measure
         * @param parentWidthMeasureSpec the parent view width measurement
         * @param parentHeightMeasureSpec the parent view height measurement
         */
        fun measureChild(view: View?, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
            // Unlike measureChildWithMargins, this ignores the parent's padding, and only the
            // child's margins are subtracted.
            measureWithMargins(view, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0)
        }

        /**
         * Returns the width of the view including left and right margins
         */
        @JvmStatic
        fun widthWithMargins(v: View?): Int {
            // GONE or null views take no width.
            if (v == null || v.visibility == View.GONE) return 0
            // This throws ClassCastException when the view's params are not MarginLayoutParams.
            val lp = v.layoutParams as MarginLayoutParams
            return lp.leftMargin + v.measuredWidth + lp.rightMargin
        }

        /**
         * Returns the height of the view including top and bottom margins.
         */
        @JvmStatic
        fun heightWithMargins(v: View?): Int {
            // GONE or null views take no height, and the cast below throws if the params are not
            // MarginLayoutParams.
            if (v == null || v.visibility == View.GONE) return 0
            val lp = v.layoutParams as MarginLayoutParams
            return lp.topMargin + v.measuredHeight + lp.bottomMargin
        }

        /**
         * Measures a view with its margins and the given extra padding.
         *
         * @param child - the view to measure
         * @param parentWidthMeasureSpec - the measureSpec of the parent view
         * @param widthPadding - any extra padding to add in the horizontal direction
         * @param parentHeightMeasureSpec - the measureSpec of the parent view
         * @param heightPadding - any extra padding to add in the vertical direction
         */
        fun measureWithMargins(
                child: View?,
                parentWidthMeasureSpec: Int,
                widthPadding: Int,
                parentHeightMeasureSpec: Int,
                heightPadding: Int) {
            if (child == null || child.visibility == View.GONE) return
            val lp = child.layoutParams as MarginLayoutParams
            // Margins plus the extra padding reduce the space. For example, a 400px spec with
            // padding 20 and margins of 8 and 8 leaves 364px for MATCH_PARENT.
            val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, widthPadding + lp.leftMargin + lp.rightMargin, lp.width)
            val childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, heightPadding + lp.topMargin + lp.bottomMargin, lp.height)
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }

        /**
         * Centers the measured view between the given edges, shifted by its leading left and top
         * margins.
         */
        fun layoutCentered(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
            if (view == null || view.visibility == View.GONE) return
            val lp = view.layoutParams as MarginLayoutParams
            val width = view.measuredWidth
            val height = view.measuredHeight
            // account for margins while positioning the view horizontal center
            val centerX = left + lp.leftMargin + (right - left - width) / 2
            // account for margins while positioning the view vertical center
            val centerY = top + lp.topMargin + (bottom - top - height) / 2
            view.layout(centerX, centerY, centerX + width, centerY + height)
        }

        /**
         * Layout a view with margins, starting from its left edge.
         *
         * @param childView - the view to lay out
         * @param childLeft - left of the current child view
         * @param childTop  - top of the current child view
         * @param childBottom - bottom of the current child view
         * @param gravity - vertical gravity of the child
         * @return total occupied width
         */
        @JvmStatic
        fun layoutHorizontalLeft(childView: View?, childLeft: Int, childTop: Int, childBottom: Int,
                                 gravity: Int): Int {
            if (childView == null || childView.visibility == View.GONE) return 0

            val lp = childView.layoutParams as MarginLayoutParams
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            // For childLeft 10 and leftMargin 4, the view starts at x = 14.
            val childLeftPos = childLeft + lp.leftMargin
            val childTopPos = computeVerticalPosition(lp, childHeight, childTop, childBottom, gravity)
            childView.layout(childLeftPos, childTopPos, childLeftPos + childWidth, childTopPos + childHeight)
            // The return value includes both margins, so callers can advance a running x position
            // by it.
            return lp.leftMargin + childWidth + lp.rightMargin
        }

        /**
         * Layout a view with margins, ending at its right edge.
         *
         * @param childView - the view to lay out
         * @param childRight - right edge of the current child view
         * @param childTop  - top of the current child view
         * @param childBottom - bottom of the current child view
         * @param gravity - vertical gravity of the child
         * @return total occupied width
         */
        @JvmStatic
        fun layoutHorizontalRight(childView: View?, childRight: Int, childTop: Int, childBottom: Int,
                                  gravity: Int): Int {
            if (childView == null || childView.visibility == View.GONE) return 0

            val lp = childView.layoutParams as MarginLayoutParams
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            val childTopPos = computeVerticalPosition(lp, childHeight, childTop, childBottom, gravity)
            val childRightPos = childRight - lp.rightMargin
            // childRight is the outer right edge, and the right margin is kept clear inside it.
            childView.layout(childRightPos - childWidth, childTopPos, childRightPos, childTopPos + childHeight)
            return lp.leftMargin + childWidth + lp.rightMargin
        }

        /**
         * Layout a view with margins, starting from its top edge.
         * For the opposite direction use [layoutVerticalBottom].
         *
         * @param childView - the view to lay out
         * @param childTop  - top of the current child view
         * @param childLeft - left side of the current child view
         * @param childRight - right side of the current child view
         * @return total occupied height
         */
        @JvmStatic
        fun layoutVerticalTop(childView: View?, childTop: Int, childLeft: Int, childRight: Int,
                              gravity: Int): Int {
            if (childView == null || childView.visibility == View.GONE) return 0

            val lp = childView.layoutParams as MarginLayoutParams
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            val childLeftPos = computeHorizontalPosition(childView, lp, childWidth, childLeft, childRight, gravity)
            // The return value includes both margins, so callers can advance a running y position
            // by it.
            val childTopPos = childTop + lp.topMargin
            childView.layout(childLeftPos, childTopPos, childLeftPos + childWidth, childTopPos + childHeight)
            return lp.topMargin + childHeight + lp.bottomMargin
        }

        /**
         * Layout a view with margins, ending at its bottom edge.
         * For the opposite direction use [layoutVerticalTop].
         *
         * @param childView - the view to lay out
         * @param childBottom - bottom of the current child view
         * @param childLeft - left side of the current child view
         * @param childRight - right side of the current child view
         * @return total occupied height
         */
        @JvmStatic
        fun layoutVerticalBottom(childView: View?, childBottom: Int, childLeft: Int, childRight: Int,
                                 gravity: Int): Int {
            if (childView == null || childView.visibility == View.GONE) return 0

            val lp = childView.layoutParams as MarginLayoutParams
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            val childLeftPos = computeHorizontalPosition(childView, lp, childWidth, childLeft, childRight, gravity)
            // childBottom is the outer bottom edge, and the bottom margin is kept clear above it.
            val childTopPos = childBottom - lp.bottomMargin
            childView.layout(childLeftPos, childTopPos - childHeight, childLeftPos + childWidth, childTopPos)
            return lp.topMargin + childHeight + lp.bottomMargin
        }

        /**
         * Lays out a view with [layoutHorizontalLeft] when [startIsLeft] is true, otherwise with
         * [layoutHorizontalRight].
         *
         * @param childView - the view to layout
         * @param childLeft - horizontal edge to lay the view out from
         * @param childTop - top side of the current child view
         * @param childBottom - bottom side of the current child view
         * @param gravity - vertical gravity of the current child
         * @param startIsLeft start positioning should be for a Ltr layout or Rtl (flipped) layout
         * @return total occupied width, negative when laid out from the right
         */
        fun layoutHorizontalStart(childView: View?, childLeft: Int, childTop: Int, childBottom: Int,
                                  gravity: Int, startIsLeft: Boolean): Int {
            // When laid out from the right, childLeft acts as the right edge. The negated width
            // lets callers add the result to one running x position in either direction.
            return (if (startIsLeft)
                layoutHorizontalLeft(childView, childLeft, childTop, childBottom, gravity)
            else
                -layoutHorizontalRight(childView, childLeft, childTop, childBottom, gravity))
        }

        /**
         * Lays out a view with [layoutHorizontalRight] when [startIsLeft] is true, otherwise with
         * [layoutHorizontalLeft].
         *
         * @param childView - the view to layout
         * @param childLeft - horizontal edge to lay the view out from
         * @param childTop - top side of the current child view
         * @param childBottom - bottom side of the current child view
         * @param gravity - vertical gravity of the current child
         * @param startIsLeft start should be positioned for a LTR ui flow
         * @return total occupied width, negative when laid out from the right
         */
        fun layoutHorizontalFlipped(childView: View?, childLeft: Int, childTop: Int, childBottom: Int,
                                    gravity: Int, startIsLeft: Boolean): Int {
            // This is the mirror of layoutHorizontalStart. It starts from the right when
            // startIsLeft is true.
            return (if (startIsLeft)
                -layoutHorizontalRight(childView, childLeft, childTop, childBottom, gravity)
            else
                layoutHorizontalLeft(childView, childLeft, childTop, childBottom, gravity))
        }

        /**
         * Returns the correct top position based on the vertical part of the given gravity.
         * @param lp - the layout params for this view
         * @param gravity - the gravity of the current position
         * @return the calculated top position
         */
        private fun computeVerticalPosition(lp: MarginLayoutParams, viewHeight: Int, minVertical:
        Int, maxVertical: Int, gravity: Int): Int {
            // For min 0, max 100, margins 10 and 10 and a height of 40, the centered top is 10 +
            // (100 - 10 - 40 - 10) / 2 = 30. Any value other than TOP or BOTTOM centers.
            return when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> minVertical + lp.topMargin // Position view at top
                Gravity.BOTTOM -> maxVertical - lp.bottomMargin - viewHeight // Position view at bottom
                else -> // Center the view vertically accounting for margins
                    minVertical + lp.topMargin + (maxVertical - minVertical - lp.topMargin - viewHeight -
                            lp.bottomMargin) / 2
            }
        }

        /**
         * Returns the correct left position based on the layout direction and the given gravity.
         * @param viewWidth the width of the view to be positioned.
         * @param lp - the layout params for this view
         * @param gravity - the gravity of the current position
         * @return the calculated left position
         */
        @SuppressLint("RtlHardcoded")
        private fun computeHorizontalPosition(view: View, lp: MarginLayoutParams, viewWidth: Int,
                                              minHorizontal: Int, maxHorizontal: Int, gravity: Int): Int {
            // START and END are resolved against the view's layout direction. The whole value is
            // compared, so a gravity that also carries vertical bits matches neither LEFT nor
            // RIGHT and centers.
            return when (Gravity.getAbsoluteGravity(gravity, view.layoutDirection)) {
                Gravity.LEFT -> minHorizontal + lp.leftMargin // Position view at left
                Gravity.RIGHT -> maxHorizontal - lp.rightMargin - viewWidth // Position view at right
                else -> // Center the view horizontally accounting for margins
                    minHorizontal + lp.leftMargin +
                            (maxHorizontal - minHorizontal - lp.leftMargin - viewWidth -
                                    lp.rightMargin) / 2
            }
        }

        /** [layoutVerticalTop] of this view: laid out from [top]; returns the height it takes. */
        fun View.layoutStartAt(top: Int, left: Int, right: Int, gravity: Int): Int = layoutVerticalTop(this, top, left, right, gravity)

        /** [layoutVerticalBottom] of this view: laid out up from [bottom]; returns the height it takes. */
        @JvmName("layoutBottomUp")
        fun View.layoutHorizontalLeft(bottom: Int, left: Int, right: Int, gravity: Int): Int = layoutVerticalBottom(this, bottom, left, right, gravity)

        /** [layoutHorizontalRight] of this view: laid out left from [right]; returns the width it takes. */
        @JvmName("layoutRightToLeft")
        fun View.layoutVerticalTop(right: Int, top: Int, bottom: Int, gravity: Int): Int = layoutHorizontalRight(this, right, top, bottom, gravity)

        /** Pins this view to the bottom left of the bounds. */
        @JvmName("layoutAtBottomLeft")
        fun View.layoutVerticalBottom(left: Int, top: Int, right: Int, bottom: Int): Int = layoutVerticalBottom(this, bottom, left, right, Gravity.LEFT)
    }
}
