package app.ui

import android.content.Context

/** The data of a theme attribute of this context (a color, for color attributes). */
fun Context.resolveAttrData(attrResId: Int): Int = getAttrData(attrResId)
