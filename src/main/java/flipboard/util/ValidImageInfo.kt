/*
 * Adapts a ValidImage to the ImageInfoBase interface by copying its URL, size, colors, focus point
 * and still flag once at construction. Only best-fit URL lookups go back to the image, using the
 * display's current dpi.
 */
package flipboard.util

import android.graphics.PointF
import app.ui.ActivityUtils
import flipboard.model.ValidImage

class ValidImageInfo(private val image: ValidImage) : ImageInfoBase(null) {
    private val url: String
    private val width: Int
    private val height: Int
    private val dominantColors: IntArray
    private val focusPoint: PointF?
    private val isStill: Boolean
    override fun getDominantColors(): IntArray {
        return dominantColors
    }

    override fun getFocusPoint(): PointF? {
        return focusPoint
    }

    override fun getUrl(): String {
        return url
    }

    override fun getHeight(): Int {
        return height
    }

    override fun getWidth(): Int {
        return width
    }

    override fun isStill(): Boolean {
        return isStill
    }

    override fun getBestFitUrl(maxWidth: Int, maxHeight: Int): String? {
        val metrics = ActivityUtils.displayMetrics
        // The display metrics are read on each call, so a dpi change is reflected.
        return image.getBestFitUrl(maxWidth, maxHeight, metrics.xdpi, metrics.ydpi)
    }

    init {
        url = image.largestAvailableUrl
        width = image.originalWidth
        height = image.originalHeight
        dominantColors = image.dominantColors
        // A missing focus stays null. Otherwise its coordinates are converted to floats.
        focusPoint = if (image.focus == null) null else PointF(image.focus!!.x.toFloat(), image.focus!!.y.toFloat())
        isStill = image.isStill
    }
}
