package app.ui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import java.util.Locale

/** The color of a color resource, for any API level. */
fun getColor(context: Context, colorResId: Int): Int = ContextCompat.getColor(context, colorResId)

/** The screen's width in pixels. */
fun getScreenWidth(): Int = ActivityUtils.getScreenWidth()

/** The data of a theme attribute (a color, for color attributes). */
fun resolveAttrData(context: Context, attrResId: Int): Int = context.getAttrData(attrResId)

fun colorFilterFor(color: Int): ColorFilter = ColorUtils.colorFilterFor(color)

fun tint(drawable: Drawable, color: Int): Drawable = ColorUtils.tintDrawable(drawable, color)

/** A view shaking sideways, to mark invalid input; start it to play. */
fun shakeView(view: View): Animator = ActivityUtils.createErrorAnimator(view)

/** The text with its first letter in upper case, for example "share" gives "Share". */
fun capitalize(text: String?): String? {
    if (text.isNullOrEmpty()) {
        return text
    }
    return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1)
}

/** This string as the format of [StringFormatter.format]. */
fun String.formatString(vararg args: Any?): String = StringFormatter.format(this, *args)

fun Context.findActivity(): Activity? = ActivityUtils.findActivity(this)

val Configuration.primaryLocale: Locale
    get() = getPrimaryLocale()

/**
 * How far a floating view is moved when its list position is outside the visible rows: a screen
 * height, up (negated) or down.
 */
val isVisiblePosition: Int
    get() = ActivityUtils.getScreenHeight()

private val mainHandler = Handler(Looper.getMainLooper())

/** Runs [runnable] on the main thread after [delayMs] milliseconds. */
fun postDelayed(delayMs: Long, runnable: Runnable) {
    mainHandler.postDelayed(runnable, delayMs)
}

/** Sets the text of [view]; blank text is still assigned, but the view is GONE. */
fun setTextOrHide(view: TextView, text: CharSequence?) {
    view.setTextOrHide(text)
}

fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean = this != null && isNotEmpty()
