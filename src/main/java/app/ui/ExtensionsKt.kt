/*
 * Small stateless helpers for the UI code: RxJava scheduler shortcuts, turning empty or blank
 * values into null, Android resource and theme lookups, Intent extras that are read once and then
 * removed, views that hide when they have no content, and float interpolation. Each function
 * stands alone, and none of them shares state with another.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Only moves the operators below this call, and the subscriber, onto the Android main thread.
 * Where the upstream work runs is set by the subscribeOn helpers instead.
 */
fun <T> Observable<T>.observeOnMainThread(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/** 设置 io 线程池, 主要用来执行一些 IO 密集型操作, 如文件读写, 从服务器请求 JSON 等 */
fun <T> Observable<T>.subscribeOnIo(): Observable<T> = subscribeOn(Schedulers.io())

/**
 * A null collection counts as empty, so callers need no separate null check.
 */
fun <T> isNotEmpty(collection: Collection<T>?): Boolean {
    return collection != null && collection.isNotEmpty()
}

/**
 * Returns the same instance when it has elements, so `list.nullIfEmpty() ?: fallback` can swap an
 * empty result for a default.
 */
fun <T : Collection<*>> T.nullIfEmpty(): T? {
    return if (isEmpty()) null else this
}

/**
 * A resource id of 0 never names a resource on Android, so it is read as "no string" rather than
 * passed to getString, which would throw.
 */
fun Context.getStringOrNull(@StringRes id: Int): String? {
    return if (id == 0) null else getString(id)
}

/**
 * The `!!` turns a null from ContextCompat into an exception at this call instead of a later null
 * dereference.
 */
fun Context.getDrawableOrThrow(@DrawableRes drawableId: Int): Drawable {
    return ContextCompat.getDrawable(this, drawableId)!!
}

/**
 * In RxJava only the first subscribeOn in a chain decides where subscription and the source's
 * emissions start, so later calls to these helpers have no effect.
 */
fun <T> Observable<T>.subscribeOnComputation(): Observable<T> =
        subscribeOn(Schedulers.computation())

fun <T> Observable<T>.subscribeOnMainThread(): Observable<T> =
        subscribeOn(AndroidSchedulers.mainThread())

/**
 * Whitespace-only text counts as blank, so "  " gives null, while " a " is returned unchanged.
 */
fun <T : CharSequence> T.nullIfBlank(): T? = if (isBlank()) null else this

/**
 * Gives null when the key is missing, with no default to pick.
 */
fun SharedPreferences.getPrefString(key: String): String? {
    return getString(key, null)
}

/**
 * From API 24 the configuration holds a locale list, and its first entry is the primary one. Older
 * releases only have the single deprecated field.
 */
fun Configuration.getPrimaryLocale(): Locale {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        locales.get(0)
    } else {
        @Suppress("DEPRECATION")
        locale
    }
}

fun <T> Observable<T>.observeOnIo(): Observable<T> =
        observeOn(Schedulers.io())

/**
 * The extra is taken before it is removed, so this call returns the value but a second call on the
 * same Intent returns null.
 */
fun Intent.getStringExtraAndRemove(key: String): String? {
    val value = getStringExtra(key)
    removeExtra(key)
    return value
}

fun <T> Observable<T>.observeOnComputation(): Observable<T> =
        observeOn(Schedulers.computation())

fun SharedPreferences.getStringSet(key: String): Set<String>? {
    return getStringSet(key, null)
}

/**
 * Resolves the attribute through the theme, following references, then reads it as a boolean from
 * the style that the attribute resolved to. Gives defValue when no boolean is found there. The
 * TypedArray is recycled before returning, so it is never used again.
 */
fun Context.getBooleanAttr(@AttrRes id: Int, defValue: Boolean): Boolean {
    val typedValue = TypedValue()
    theme.resolveAttribute(id, typedValue, true)
    val typedArray = obtainStyledAttributes(typedValue.resourceId, intArrayOf(id))
    val boolean = typedArray.getBoolean(0, defValue)
    typedArray.recycle()
    return boolean
}

/**
 * When either side is null the result is false. Example: "Breaking news today" against "breaking
 * news" gives false, because the first contains the second's opening 20 characters when case is
 * ignored.
 */
fun String?.isNotSimilar(other: String?): Boolean {
    if (this == null || other == null) return false
    // neither string may contain the first 20 characters of the other
    return !other.contains(take(20), ignoreCase = true) && !contains(other.take(20), ignoreCase = true)
}

/**
 * Works like getStringExtraAndRemove: after this call, later reads of the name give defaultValue.
 */
fun Intent.getIntExtraAndRemove(name: String, defaultValue: Int): Int {
    val value = getIntExtra(name, defaultValue)
    removeExtra(name)
    return value
}

/**
 * As an infix function it can be called as `label setTextOrHide value`. The text is assigned even
 * when the view is hidden.
 */
infix fun TextView.setTextOrHide(text: CharSequence?) {

    this.text = text

    // Null, empty or whitespace-only text makes the view GONE, so it also takes no layout space.
    visibility = if (text.isNullOrBlank()) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

/**
 * A null drawable hides the view and also clears any image it showed before.
 */
fun ImageView.setImageOrHide(drawable: Drawable?) {
    visibility = if (drawable == null) View.GONE else View.VISIBLE
    setImageDrawable(drawable)
}

/**
 * Delegates to ContextCompat, so the call works on all API levels that support library covers.
 */
fun Context.getColorCompat(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

/**
 * Returns the raw data word of the resolved attribute, for example the packed ARGB value of a
 * color attribute. References are followed first.
 */
fun Context.getAttrData(@AttrRes id: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(id, typedValue, true)
    return typedValue.data
}

/**
 * Linear interpolates between [startValue] and [endValue] by [fraction].
 */
fun lerp(fraction: Float, startValue: Float, endValue: Float): Float {
    // Example: fraction 0.25 between 0 and 8 gives 2. Fractions outside 0..1 extrapolate past the
    // end values rather than being clamped.
    return startValue + (fraction * (endValue - startValue))
}

/**
 * The inverse of lerp: value 5 between 0 and 10 gives 0.5. When startValue equals endValue the
 * float division by zero gives NaN or infinity.
 */
fun inverseLerp(value: Float, startValue: Float, endValue: Float): Float {
    return (value - startValue) / (endValue - startValue)
}

/**
 * A null receiver yields false instead of throwing.
 */
fun CharSequence?.containsCharSequence(other: CharSequence, ignoreCase: Boolean = false): Boolean =
        this?.contains(other, ignoreCase) ?: false

/** The entry of [key] in a map of maps, such as one language's strings of a file of all languages. */
@Suppress("UNCHECKED_CAST")
fun subset(map: Map<String, *>, key: String): Map<String, String> = map[key] as Map<String, String>
