/*
 * Picasso transformation redrawing a bitmap through a zero-saturation colour matrix onto a new
 * bitmap of the same size.
 */
package flipboard.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.squareup.picasso.Transformation

/**
 * Draws the bitmap without colour; transparency is kept.
 */
object GrayscaleTransformation : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        Canvas(result).drawBitmap(source, 0f, 0f, paint)
        // Picasso requires the input to be recycled when a different bitmap is returned.
        source.recycle()
        return result
    }

    /**
     * The cache key is constant because the output depends only on the source.
     */
    override fun key(): String = "grayscale"
}
