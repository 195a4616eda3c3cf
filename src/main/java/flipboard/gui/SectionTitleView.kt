package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The tappable section title of a header: the title text or image and a drop-down arrow, in a row.
 */
class SectionTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
