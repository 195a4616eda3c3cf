package flipboard.util

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Scales a bitmap down, keeping its aspect ratio, so it fits within the size set on the loader. A
 * width or height of zero or less sets no limit on that side, so 0 x -1 leaves the bitmap as is.
 */
class SizeTransformation(private val maxWidth: Int, private val maxHeight: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val widthScale = if (maxWidth > 0) maxWidth.toFloat() / source.width else 1f
        val heightScale = if (maxHeight > 0) maxHeight.toFloat() / source.height else 1f
        val scale = Math.min(widthScale, heightScale)
        if (scale >= 1f) {
            return source
        }
        // E.g. a 1000x500 bitmap with a limit of 200 x -1 becomes 200x100.
        val width = Math.max(1, Math.round(source.width * scale))
        val height = Math.max(1, Math.round(source.height * scale))
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)
        if (scaled !== source) {
            source.recycle()
        }
        return scaled
    }

    override fun key(): String = "size-${maxWidth}x$maxHeight"
}
