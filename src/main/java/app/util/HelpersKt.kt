/*
 * Top-level helpers for Kotlin callers. Most forward to ActivityUtils, ColorUtils, ContextCompat
 * or the platform MIME map. The rest are small extensions that treat a null or blank receiver as
 * empty instead of failing. They keep no state, so any of them can be called in any order.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.ColorFilter
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import app.ui.ActivityUtils
import app.ui.ColorUtils
import java.io.File
import java.util.Locale

fun <T> asList(vararg items: T): List<T> = items.toList()

fun colorFilterForResource(context: Context, colorResId: Int): ColorFilter = ColorUtils.colorFilterForResource(context, colorResId)

fun getColor(context: Context, colorResId: Int): Int = ContextCompat.getColor(context, colorResId)

fun Context.getColorCompat(colorResId: Int): Int = ContextCompat.getColor(this, colorResId)

fun dpToPx(dp: Float, context: Context?): Int = ActivityUtils.dpToPx(dp, context)

fun getPrefString(prefs: SharedPreferences, key: String): String? = prefs.getString(key, null)

/**
 * A null receiver answers false rather than throwing.
 */
fun CharSequence?.containsCharSequence(other: CharSequence, ignoreCase: Boolean = false): Boolean =
        this?.contains(other, ignoreCase) ?: false

fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean = this != null && isNotEmpty()

/** Linear interpolation between [startValue] and [endValue] by [fraction] (not clamped). */
fun lerp(fraction: Float, startValue: Float, endValue: Float): Float = app.ui.lerp(fraction, startValue, endValue)

/**
 * Whitespace-only text counts as blank, so "  " becomes null.
 */
fun <T : CharSequence> T.nullIfBlank(): T? = if (isBlank()) null else this

fun TextView.setTextOrHide(text: CharSequence?) {
    // The text is set even when it is blank and about to be hidden, so the view always holds the
    // latest value.
    this.text = text
    visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
}

/** The MIME type for the file's extension, for example "image/jpeg" for "a.jpg"; null if unknown. */
fun getMimeType(file: File): String? {
    // The extension is lowercased so that "PHOTO.JPG" matches the map's "jpg" entry.
    val extension = file.extension.toLowerCase(Locale.US)
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
}
