package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import com.rengwuxian.materialedittext.MaterialEditText

/**
 * The app's edit text: a MaterialEditText (floating label, helper and error text, validators).
 */
open class FLEditText : MaterialEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * True when every validator accepts the current text. Unlike validate(), this shows no error.
     */
    open fun isValid(): Boolean {
        val current: CharSequence = text ?: ""
        return validators?.all { it.isValid(current, current.isEmpty()) } ?: true
    }
}
