package app.util

import android.graphics.Color

object ColorParser {
    /** The color of a "#RRGGBB" / "#AARRGGBB" (or named) string; black when it cannot be read. */
    @JvmStatic
    fun parseColorOrBlack(color: String?): Int {
        if (color.isNullOrBlank()) {
            return Color.BLACK
        }
        return try {
            Color.parseColor(color.trim())
        } catch (e: IllegalArgumentException) {
            Color.BLACK
        }
    }
}
