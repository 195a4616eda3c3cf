package flipboard.gui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * Plays an animated image (a decoded GIF [movie]) scaled into the drawable's bounds. It loops while
 * started and shows the frame it stopped at otherwise.
 */
class MovieDrawable(private val movie: Movie) : Drawable(), Animatable {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var running = false
    private var startTime = 0L
    private var frameTime = 0

    override fun draw(canvas: Canvas) {
        val duration = movie.duration().coerceAtLeast(1)
        if (running) {
            frameTime = ((SystemClock.uptimeMillis() - startTime) % duration).toInt()
        }
        movie.setTime(frameTime)
        val movieWidth = movie.width().coerceAtLeast(1)
        val movieHeight = movie.height().coerceAtLeast(1)
        val saveCount = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(bounds.width().toFloat() / movieWidth, bounds.height().toFloat() / movieHeight)
        movie.draw(canvas, 0f, 0f, paint)
        canvas.restoreToCount(saveCount)
        if (running) {
            invalidateSelf()
        }
    }

    override fun getIntrinsicWidth(): Int = movie.width()

    override fun getIntrinsicHeight(): Int = movie.height()

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = if (movie.isOpaque) PixelFormat.OPAQUE else PixelFormat.TRANSLUCENT

    override fun start() {
        if (!running) {
            running = true
            // Resumes from the frame shown when it was stopped.
            startTime = SystemClock.uptimeMillis() - frameTime
            invalidateSelf()
        }
    }

    override fun stop() {
        running = false
    }

    override fun isRunning(): Boolean = running
}
