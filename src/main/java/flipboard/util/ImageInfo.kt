package flipboard.util

import android.graphics.PointF
import flipboard.model.Image

/**
 * An [Image] as a source for the image loader. The url is the largest rendition; a smaller one is
 * picked per size.
 */
class ImageInfo(private val image: Image) : ImageInfoBase(image.largestAvailableUrl) {

    override fun getWidth(): Int = image.original_width

    override fun getHeight(): Int = image.original_height

    override fun getDominantColors(): IntArray = image.dominantColors

    override fun getFocusPoint(): PointF? {
        val focus = image.focus ?: return null
        return PointF(focus.x.toFloat(), focus.y.toFloat())
    }

    override fun isStill(): Boolean = image.isStill

    override fun getBestFitUrl(maxWidth: Int, maxHeight: Int): String? = image.getBestFitUrl(maxWidth, maxHeight)
}
