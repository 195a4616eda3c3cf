package app.media

import android.content.Context

/** The screen density of this context: pixels per density-independent pixel. */
val Context.density: Float
    get() = resources.displayMetrics.density
