package app.ui

object StringUtil {
    /** At most [maxLength] characters of [text], with "…" in place of a cut tail. */
    @JvmStatic
    fun truncate(text: String?, maxLength: Int): String? {
        if (text == null || text.length <= maxLength) {
            return text
        }
        return text.substring(0, Math.max(maxLength - 1, 0)) + "…"
    }
}
