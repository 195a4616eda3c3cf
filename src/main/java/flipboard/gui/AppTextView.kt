package flipboard.gui

import android.content.Context
import android.util.AttributeSet

/**
 * Plain text view of the app's screens.
 */
class AppTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : FLTextView(context, attrs, defStyleAttr)
