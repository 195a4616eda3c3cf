package flipboard.toolbox

import android.content.Context
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.util.TypedValue

fun Context.getColorCompat(colorResId: Int): Int = ContextCompat.getColor(this, colorResId)

/** The color a theme attribute of this context resolves to. */
fun Context.getAttributeColor(attrResId: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrResId, typedValue, true)
    return if (typedValue.resourceId != 0) ContextCompat.getColor(this, typedValue.resourceId) else typedValue.data
}

/**
 * Guards a file operation named [operation]: file work must not run on the main thread, so there
 * it throws an IllegalStateException naming the operation.
 */
fun deleteFile(operation: String) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        throw IllegalStateException("$operation: file access on the main thread")
    }
}
