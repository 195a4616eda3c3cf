package flipboard.gui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * The app's plain text view. Inverted text is drawn white, for text that sits on a dark image; the
 * colours it had before are brought back when the inversion is turned off.
 */
open class FLTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var inverted = false
    private var normalTextColors: ColorStateList? = null

    /**
     * Sets the text size from a whole number in the given [unit] (a TypedValue.COMPLEX_UNIT_*).
     */
    fun applyTextSize(unit: Int, size: Int) {
        setTextSize(unit, size.toFloat())
    }

    open fun setInverted(inverted: Boolean) {
        if (this.inverted == inverted) {
            return
        }
        this.inverted = inverted
        if (inverted) {
            normalTextColors = textColors
            setTextColor(Color.WHITE)
        } else {
            normalTextColors?.let { setTextColor(it) }
        }
    }
}
