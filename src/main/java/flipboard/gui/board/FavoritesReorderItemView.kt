/*
 * Row view for reordering favorites that inflates its layout and positions six bound children by
 * hand. onMeasure gives the image, remove button, reorder handle and title icon their own size,
 * and the title text and personalize button get the leftover width. onLayout puts the image at the
 * start, the title row with the personalize button under it, and the handle and remove button at
 * the end.
 */
package flipboard.gui.board

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.util.getColorCompat
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import kotlin.math.max

class FavoritesReorderItemView(context: Context) : MarginLayoutGroup(context) {
    val itemImageView: ImageView by bindViewProperty(R.id.favorites_reorder_item_image)
    val titleTextView: TextView by bindViewProperty(R.id.favorites_reorder_item_title_text)
    val titleIconView: View by bindViewProperty(R.id.favorites_reorder_item_title_icon)
    val personalizeButton: View by bindViewProperty(R.id.favorites_reorder_item_personalize)
    val removeButton: View by bindViewProperty(R.id.favorites_remove_icon)
    val reorderHandleView: View by bindViewProperty(R.id.favorites_reorder_icon)

    init {
        View.inflate(getContext(), R.layout.favorites_reorder_item_view, this)
        setBackgroundColor(context.getColorCompat(R.color.background_light))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var innerRight = r - l
        val innerBottom = b - t
        val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL

        // x starts at the right edge in RTL and at 0 otherwise, and each start-side view's
        // returned value is added to advance it.
        var x = if (isRtl) innerRight else 0
        x += layoutHorizontalLeft(itemImageView, x, 0, innerBottom, Gravity.CENTER_VERTICAL, isRtl)

        val titleHeight = heightWithMargins(titleTextView)
        val titleIconHeight = heightWithMargins(titleIconView)
        val titleViewGroupHeight = max(titleHeight, titleIconHeight)

        val personalizeHeight = heightWithMargins(personalizeButton)
        // The title row and the personalize button below it are centered vertically as one block
        val personalizeY = innerBottom - (innerBottom - titleViewGroupHeight - personalizeHeight) / 2
        // With innerBottom 100, a title row of 30 and a button of 20, personalizeY is 100 - 50/2 =
        // 75. The button then spans 55..75 and the title row spans 25..55.
        layoutHorizontalLeft(personalizeButton, x, 0, personalizeY, Gravity.BOTTOM, isRtl)

        // Text and icon are each raised by half of their height shortfall against the row, which
        // centres the shorter one: a 20px icon beside 30px text ends 5px above the row bottom.
        x += layoutHorizontalLeft(titleTextView, x, 0, personalizeY - personalizeHeight - (titleViewGroupHeight - titleHeight) / 2, Gravity.BOTTOM, isRtl)
        layoutHorizontalLeft(titleIconView, x, 0, personalizeY - personalizeHeight - (titleViewGroupHeight - titleIconHeight) / 2, Gravity.BOTTOM, isRtl)

        if (isRtl) {
            // End-side views are placed from the opposite edge, so in RTL they start from 0.
            innerRight = 0
        }

        innerRight += layoutHorizontalRight(reorderHandleView, innerRight, 0, innerBottom, Gravity.CENTER_VERTICAL, isRtl)
        layoutHorizontalRight(removeButton, innerRight, 0, innerBottom, Gravity.CENTER_VERTICAL, isRtl)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        var w = 0

        measureChildView(itemImageView, widthMeasureSpec, heightMeasureSpec)
        w += widthWithMargins(itemImageView)

        measureChildView(removeButton, widthMeasureSpec, heightMeasureSpec)
        w += widthWithMargins(removeButton)

        measureChildView(reorderHandleView, widthMeasureSpec, heightMeasureSpec)
        w += widthWithMargins(reorderHandleView)

        // Here w counts the image, the remove button and the handle but not the title icon, so the
        // button may get more width than the title text.
        measureChildWithMargins(personalizeButton, widthMeasureSpec, w, heightMeasureSpec, 0)

        measureChildView(titleIconView, widthMeasureSpec, heightMeasureSpec)
        w += widthWithMargins(titleIconView)

        // The title text gets the width left after all the fixed-size children.
        measureChildWithMargins(titleTextView, widthMeasureSpec, w, heightMeasureSpec, 0)
    }
}
