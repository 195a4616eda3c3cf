package flipboard.gui.section

import android.content.res.Resources

/**
 * Formats a count with the singular or the plural form of a text ("1 comment", "3 comments").
 */
object StringResources {
    /**
     * Null for a count of zero or less.
     */
    @JvmStatic
    fun format(resources: Resources, count: Int, singularRes: Int, pluralRes: Int): String? = when {
        count <= 0 -> null
        count == 1 -> resources.getString(singularRes, count)
        else -> resources.getString(pluralRes, count)
    }
}
