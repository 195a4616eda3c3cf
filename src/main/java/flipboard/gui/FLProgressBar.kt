/*
 * Draws a horizontal bar whose filled part, in the brand color, grows with progress on a 0 to 100
 * scale, with the rest drawn in light gray.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import flipboard.app.R
import android.support.v4.content.ContextCompat
import app.ui.inverseLerp

/**
 * A horizontal progress bar view.
 */
class FLProgressBar : View {

    /** Progress percentage. */
    var progress = 0f
        set(value) {
            // Redraws only when the value actually changes.
            if (progress != value) {
                field = value
                invalidate()
            }
        }

    private val progressPaint: Paint
    private val backgroundPaint: Paint

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        progressPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.brand_red) }
        backgroundPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.gray_light) }
    }

    override fun onDraw(canvas: Canvas) {
        val width = width.toFloat()
        val height = height.toFloat()
        // Example: progress 25 on a 400-pixel-wide view gives p = 0.25, so 0 to 100 is filled and
        // 100 to 400 shows the background.
        val p = inverseLerp(progress, 0f, 100f)
        val x = width * p

        canvas.drawRect(0f, 0f, x, height, progressPaint)
        canvas.drawRect(x, 0f, width, height, backgroundPaint)
    }
}
