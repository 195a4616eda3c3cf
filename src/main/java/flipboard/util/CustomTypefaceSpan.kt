/*
 * Applies a custom typeface to the text, faking bold or italic for the span when the paint's
 * current style asks for a style the new typeface lacks.
 */
package flipboard.util

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Applies a typeface to the text, faking bold and italic where the typeface itself lacks them.
 */
class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    private fun applyTypeface(paint: TextPaint, typeface: Typeface) {
        // The style bits the paint has but the typeface does not. For example, a BOLD_ITALIC paint
        // with an ITALIC typeface gives 3 and not 2, which is 1, so only bold is faked.
        val styleToFake = (if (paint.typeface == null) 0 else paint.typeface.style) and typeface.style.inv()
        if (styleToFake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (styleToFake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(tp: TextPaint) {
        applyTypeface(tp, typeface)
    }

    override fun updateMeasureState(p: TextPaint) {
        applyTypeface(p, typeface)
    }
}
