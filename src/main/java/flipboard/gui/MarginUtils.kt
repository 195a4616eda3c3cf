/*
 * Sets all four margins as start and end rather than left and right, then resolves them against
 * the params' layout direction.
 */
@file:JvmName("MarginUtils")

package flipboard.gui

import android.view.ViewGroup

fun setMargins(params: ViewGroup.MarginLayoutParams, start: Int, top: Int, end: Int, bottom: Int) {
    params.apply {
        setMarginStart(start)
        topMargin = top

        setMarginEnd(end)
        bottomMargin = bottom

        resolveLayoutDirection(layoutDirection)
    }
}
