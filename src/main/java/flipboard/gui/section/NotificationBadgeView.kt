/*
 * Draws a round badge that fills the view: a brand-red filled circle with a white outline whose
 * width comes from the facepile border dimension, both centred in the view.
 */
package flipboard.gui.section

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import flipboard.app.R
import core.util.color

class NotificationBadgeView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val badgePaint: Paint
    private val borderPaint: Paint

    init {
        badgePaint = Paint().apply {
            color = context.color(R.color.brand_red)
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        borderPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimensionPixelSize(R.dimen.facepile_border_thickness).toFloat()
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = width / 2f
        val centerY = height / 2f
        // The stroke straddles the circle's edge, so subtracting its full width keeps the outline
        // inside the view; e.g. a 40×30 view with a 2px stroke gives radius 14, whose outer stroke
        // edge reaches 15, exactly half of 30.
        val radius = (Math.min(width, height) - borderPaint.strokeWidth) / 2

        canvas.drawCircle(centerX, centerY, radius, badgePaint)
        canvas.drawCircle(centerX, centerY, radius, borderPaint)
        super.onDraw(canvas)
    }
}
