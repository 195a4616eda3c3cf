package core.util

import android.content.Context
import android.support.v4.content.ContextCompat

/** The color of a color resource, for any API level. */
fun Context.color(colorResId: Int): Int = ContextCompat.getColor(this, colorResId)
