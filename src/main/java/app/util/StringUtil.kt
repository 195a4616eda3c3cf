package app.util

import app.ui.StringFormatter

object StringUtil {
    /** String.format with a fixed locale; see [StringFormatter]. */
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = StringFormatter.format(format, *args)
}
