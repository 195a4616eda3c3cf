package flipboard.util

import android.graphics.PointF

/**
 * What the image loader needs to know about an image source: its url, size, dominant colours and
 * focus point, and the url that best fits a given size.
 */
abstract class ImageInfoBase(private val sourceUrl: String?) {

    open fun getUrl(): String? = sourceUrl

    abstract fun getWidth(): Int

    abstract fun getHeight(): Int

    abstract fun getDominantColors(): IntArray

    abstract fun getFocusPoint(): PointF?

    abstract fun isStill(): Boolean

    abstract fun getBestFitUrl(maxWidth: Int, maxHeight: Int): String?
}
