package flipboard.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.squareup.picasso.Transformation

/**
 * Crops the photo around the focus point specified.
 */
class FocusCropTransform(
    /**
     * Target width for the image
     */
    private val width: Int,
    /**
     * Target height for the image
     */
    private val height: Int,
    /**
     * Focal point, as percent (0...1 range)
     */
    private val focus: PointF) : Transformation {

    /**
     * Throws for a zero target size. When a new bitmap is returned, the source has been recycled
     * and must not be reused.
     */
    override fun transform(source: Bitmap): Bitmap {
        if (width == 0 || height == 0)
            throw IllegalArgumentException("width or height should not be zero!")

        val scaledWidth: Int
        val scaledHeight: Int

        // A source larger on both axes yields exactly the target size.
        if (source.width > width && source.height > height) {
            // source is larger than the rect, it doesn't need to be scaled
            scaledWidth = width
            scaledHeight = height
        } else {
            // Otherwise the target shrinks by the larger ratio to fit inside the source, e.g.
            // source 100x50, target 200x200: scale max(2, 4) = 4, giving 50x50.
            val scale = Math.max(width.toFloat() / source.width, height.toFloat() / source.height)
            scaledWidth = (width / scale).toInt()
            scaledHeight = (height / scale).toInt()
        }

        val sourceToScaledScaleX = scaledWidth.toFloat() / source.width
        val sourceToScaledScaleY = scaledHeight.toFloat() / source.height

        // Only reported; a non-positive size skips the crop below and returns the source
        // unchanged.
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            CrashReporter.reportCrash(IllegalStateException("Bad size in focused cropping"), "Key: ${key()}, scaled size: ${scaledWidth}x$scaledHeight. Source size: ${source.getWidth()}x${source.getHeight()}")
        }

        // Equal ratios need no crop, so the source is returned as-is.
        if (sourceToScaledScaleX != sourceToScaledScaleY && scaledWidth > 0 && scaledHeight > 0) {

            val config: Bitmap.Config = source.config ?: Bitmap.Config.RGB_565
            val bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, config)

            // The larger factor covers both axes; the overflow on the other axis is shifted by dx
            // or dy. E.g. source 200x100 to 100x100: factors 0.5 and 1, cropped width 200.
            val scaleFactor = Math.max(sourceToScaledScaleX, sourceToScaledScaleY)

            var dx = 0f
            var dy = 0f
            var targetWidth = scaledWidth.toFloat()
            var targetHeight = scaledHeight.toFloat()

            if (sourceToScaledScaleX < sourceToScaledScaleY) {
                // A crop on the X-axis - there are pixels on the left/right we want to hide
                val croppedWidth = source.width * scaleFactor
                val focusPixel = croppedWidth * focus.x

                // In that example with focus.x 0.5: focus pixel 100 lies past both halves of 50,
                // so dx = 50 - 100 = -50, centring it.
                dx = focusOffset(scaledWidth, croppedWidth, focusPixel)
                targetWidth = croppedWidth
            } else {
                // A crop on the Y-axis
                val croppedHeight = source.height * scaleFactor
                val focusPixel = croppedHeight * focus.y

                dy = focusOffsetAlt(scaledHeight, croppedHeight, focusPixel)
                targetHeight = croppedHeight
            }

            val targetRc = RectF(dx, dy, dx + targetWidth, dy + targetHeight)

            val canvas = Canvas(bitmap)
            // A null source rect draws the whole bitmap scaled into targetRc.
            canvas.drawBitmap(source, null, targetRc, null)

            // recycle the original, we got a scaled-cropped version instead!
            source.recycle()
            return bitmap
        } else {
            return source
        }
    }

    /**
     * Calculates the far left/near-right side offsetX for showing the focusPixel on maximum left
     */
    private fun focusOffset(localWidth: Int, cropWidth: Float, focusPixelX: Float): Float {
        // Integer division rounds an odd width down. Negative results shift the image left so the
        // focus stays visible.
        val half = (localWidth / 2).toFloat()
        if (focusPixelX <= half) {
            // Left side it is
            return 0f
        }

        if (cropWidth - focusPixelX <= half) {
            // Align to the right side!
            return localWidth - cropWidth
        }

        // The focus point is not in the best side of the image, align the focus point to the center
        return half - focusPixelX
    }

    /**
     * Calculates the top/bottom side offsetY for showing the focusPixelY
     */
    private fun focusOffsetAlt(allowedHeight: Int, cropHeight: Float, focusPixelY: Float): Float {
        // Same rules as focusOffset, applied vertically.
        val half = (allowedHeight / 2).toFloat()
        if (focusPixelY <= half) {
        // Top side it is
        return 0f
        }

        if (cropHeight - focusPixelY <= half) {
        // Align to the bottom side!
        return allowedHeight - cropHeight
        }

        // The focus point is not in the best side of the image, align the focus point to the center
        return half - focusPixelY
    }

    /**
     * Distinct for each target size and focus point.
     */
    override fun key(): String {
        return "${width}x$height-focus-$focus"
    }
}
