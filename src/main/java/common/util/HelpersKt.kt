/*
 * Top-level helpers that format strings through StringFormatter and read resource colors through
 * ContextCompat, on every API level.
 */
package common.util

import android.content.Context
import android.support.v4.content.ContextCompat
import app.ui.StringFormatter

fun formatString(format: String, vararg args: Any?): String = StringFormatter.format(format, *args)

fun getColorCompat(context: Context, colorResId: Int): Int = ContextCompat.getColor(context, colorResId)
