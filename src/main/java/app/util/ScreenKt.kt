package app.util

import android.content.Context
import app.ui.ActivityUtils

/** Pixels to density-independent pixels of this context's screen. */
fun pxToDp(px: Int, context: Context): Int = ActivityUtils.pxToDp(px, context)

/** The screen width in pixels. */
val screenWidth: Int
    get() = ActivityUtils.getScreenWidth()
