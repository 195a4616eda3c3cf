package app.ui

import java.util.Locale

/**
 * String.format with a fixed locale, so numbers in URLs, queries and logs always use ASCII digits
 * and a dot for decimals.
 */
object StringFormatter {

    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(Locale.US, format, *args)

    @JvmStatic
    fun formatFromString(format: String, vararg args: Any?): String = format(format, *args)
}
