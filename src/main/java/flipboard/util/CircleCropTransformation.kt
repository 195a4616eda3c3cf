/*
 * Picasso transformation: the centred square is painted through a shader as a circle onto a new
 * ARGB_8888 bitmap, and both the input and the intermediate square are recycled.
 */
package flipboard.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops the centre square of a bitmap to a circle; the corners become transparent.
 */
object CircleCropTransformation : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)
        // A 200x100 bitmap gives size 100, x 50 and y 0.
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        val square = Bitmap.createBitmap(source, x, y, size, size)
        // For an already square source, createBitmap may return the source itself, which must stay
        // alive for the shader.
        if (square !== source) {
            source.recycle()
        }
        val circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val radius = size / 2f
        Canvas(circle).drawCircle(radius, radius, radius, paint)
        square.recycle()
        return circle
    }

    override fun key(): String = "circle"
}
