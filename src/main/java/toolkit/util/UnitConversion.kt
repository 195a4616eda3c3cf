package toolkit.util

import android.content.Context
import app.ui.ActivityUtils

object UnitConversion {
    /** Pixels to density-independent pixels of this context's screen. */
    @JvmStatic
    fun pxToDp(px: Int, context: Context): Int = ActivityUtils.pxToDp(px, context)
}
