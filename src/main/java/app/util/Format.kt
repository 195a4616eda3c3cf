package app.util

import android.util.Log
import app.ui.StringFormatter

object Format {
    private val specifier = Regex("%(\\d+\\$)?([-#+ 0,(<]*)(\\d+)?(\\.\\d+)?([a-zA-Z%])")

    /**
     * String.format with a fixed locale; see [StringFormatter]. Beside Java's conversions, a
     * throwable argument takes `%-e` (its one-line description) and `%-E` (its stack trace).
     */
    @JvmStatic
    fun format(format: String, vararg args: Any?): String {
        // Without arguments the text is final: a '%' in it (an encoded URL) stays as it is.
        if (args.isEmpty()) return format
        if (!format.contains("%-e", ignoreCase = true)) return StringFormatter.format(format, *args)
        val values = arrayOf(*args)
        var index = 0
        val javaFormat = specifier.replace(format) { m ->
            val conversion = m.groupValues[5]
            if (conversion == "%" || conversion == "n") return@replace m.value
            val i = index++
            val t = values.getOrNull(i) as? Throwable
            if (m.groupValues[2] != "-" || conversion != "e" && conversion != "E" || t == null) return@replace m.value
            values[i] = if (conversion == "e") t.toString() else Log.getStackTraceString(t)
            "%s"
        }
        return StringFormatter.format(javaFormat, *values)
    }
}
