package flipboard.gui

import android.content.Context
import android.support.v4.content.ContextCompat

/**
 * The whole-number value of a resource, read as its type says: a colour, a dimension in pixels, an
 * integer, or a bool (1 or 0). Other resources give back their id.
 */
internal fun resourceIntValue(context: Context, id: Int): Int {
    val resources = context.resources
    return when (resources.getResourceTypeName(id)) {
        "color" -> ContextCompat.getColor(context, id)
        "dimen" -> resources.getDimensionPixelSize(id)
        "integer" -> resources.getInteger(id)
        "bool" -> if (resources.getBoolean(id)) 1 else 0
        else -> id
    }
}
