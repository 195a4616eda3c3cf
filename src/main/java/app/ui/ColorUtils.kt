package app.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.LruCache
import android.widget.TextView

object ColorUtils {

    @JvmStatic
    fun scaleAlpha(color: Int, scaleFactor: Float): Int {
        // ushr keeps alpha non-negative when the top bit is set; +0.5 rounds, then clamps. E.g.
        // alpha 255 × 2 = 510, clamped to 255.
        val alpha = ((color ushr 24) * scaleFactor + 0.5f).toInt().coerceIn(0, 255)
        val red = (color shr 16) and 0xFF
        val green = (color shr 8) and 0xFF
        val blue = color and 0xFF
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Recolor the drawable with the given color. The drawable is wrapped and mutated before tinting.
     *
     * @param drawable the Drawable whose color we're going to change
     * @param color    the color to apply to the Drawable
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        // mutate() keeps the tint from spreading to other drawables that share the same constant
        // state.
        val possiblyWrapped = DrawableCompat.wrap(drawable!!).mutate()
        DrawableCompat.setTint(possiblyWrapped, color)
        return possiblyWrapped
    }

    /**
     * Holds up to 30 filters keyed by ARGB color, evicting the least recently used.
     */
    private val filterCache: LruCache<Int, ColorFilter> = LruCache(30)

    @JvmStatic
    fun colorFilterForResource(context: Context, resourceId: Int): ColorFilter {
        return colorFilterFor(getColor(context, resourceId))
    }

    @JvmStatic
    fun colorFilterFor(color: Int): ColorFilter {
        var filter: ColorFilter? = filterCache[color]
        if (filter == null) {
            val r = (color shr 16) and 0xFF
            val g = (color shr 8) and 0xFF
            val b = color and 0xFF
            val a = ((color shr 24) and 0xFF) / 255f
            // Source RGB is ignored: every pixel becomes r,g,b and its alpha is scaled by a. E.g.
            // 0x80FF0000 gives solid red at about half the original alpha.
            val matrix = floatArrayOf(
                    0f, 0f, 0f, 0f, r.toFloat(),
                    0f, 0f, 0f, 0f, g.toFloat(),
                    0f, 0f, 0f, 0f, b.toFloat(),
                    0f, 0f, 0f, a, 0f)
            filter = ColorMatrixColorFilter(matrix)
            filterCache.put(color, filter)
        }
        return filter
    }

    @JvmStatic
    fun parseColorOrBlack(colorString: String?): Int {
        try {
            // Expects hex without '#'; null or invalid input prints the stack trace and returns
            // black.
            return Color.parseColor("#" + colorString)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        return Color.BLACK
    }

    /**
     * Get a [Drawable] with a pressed state in the given color applied over the background drawable.
     */
    fun withPressedState(backgroundDrawable: Drawable?, rippleColor: Int): Drawable? {
        // A fully transparent ripple color (alpha 0) returns the background unchanged.
        return if (rippleColor and 0xff000000L.toInt() == 0) {
            backgroundDrawable
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val rippleState = ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_pressed)),
                        intArrayOf(rippleColor)
                )
                RippleDrawable(rippleState, backgroundDrawable, null)
            } else {
                // Without RippleDrawable, pressing shows the solid color, layered above the
                // background when there is one.
                val rippleDrawable = StateListDrawable()
                rippleDrawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(rippleColor))
                if (backgroundDrawable == null) {
                    rippleDrawable
                } else {
                    LayerDrawable(arrayOf(backgroundDrawable, rippleDrawable))
                }
            }
        }
    }

    /** Sets the text of [textView]; blank text is still assigned, but the view is GONE. */
    @JvmStatic
    fun setTextOrHide(textView: TextView, text: CharSequence?) {
        textView.setTextOrHide(text)
    }

    /** The color of a color resource, for any API level. */
    @JvmStatic
    fun getColor(context: Context, colorResId: Int): Int = ContextCompat.getColor(context, colorResId)
}
