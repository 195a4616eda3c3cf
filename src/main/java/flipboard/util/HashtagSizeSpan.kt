package flipboard.util

import android.text.TextPaint
import android.text.style.RelativeSizeSpan

/**
 * Shrinks the text by [proportion] and raises it, so a small "#" sits at the top of the line
 * rather than on the baseline.
 */
class HashtagSizeSpan(private val proportion: Float) : RelativeSizeSpan(proportion) {

    override fun updateDrawState(ds: TextPaint) {
        val fullAscent = ds.ascent()
        super.updateDrawState(ds)
        ds.baselineShift += (fullAscent - ds.ascent()).toInt()
    }
}
