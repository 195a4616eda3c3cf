package flipboard.gui

import android.view.View

/**
 * Lays the measured view out with its top at [top], between [left] and [right] placed by
 * [gravity]; returns the height it takes with its margins (see [MarginLayoutGroup.layoutVerticalTop]).
 */
fun View?.layoutTop(top: Int, left: Int, right: Int, gravity: Int): Int =
        MarginLayoutGroup.layoutVerticalTop(this, top, left, right, gravity)
