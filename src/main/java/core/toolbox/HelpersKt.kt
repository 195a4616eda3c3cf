/*
 * A Context extension that reads a color resource through ContextCompat, on every API level.
 */
package core.toolbox

import android.content.Context
import android.support.v4.content.ContextCompat

fun Context.getColorCompat(colorResId: Int): Int = ContextCompat.getColor(this, colorResId)
