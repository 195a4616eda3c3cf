/*
 * Draws a scaled diagram of a section page template: a gray background, one inset rectangle for
 * each area of the chosen orientation, and the area's 1-based number centred in it. Area positions
 * are fractions of the view's width and height, and the view's height follows the screen's aspect
 * ratio.
 */
package flipboard.activities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import app.ui.ActivityUtils
import flipboard.model.SectionPageTemplate
import flipboard.service.FlipboardManager
import kotlin.math.max
import kotlin.math.min

/**
 * Displays a preview of the tiles provided by a SectionPageTemplate instance.
 */
@SuppressLint("ViewConstructor")
internal class SectionPageTemplatePreview(context: Context,
                                          private val template: SectionPageTemplate,
                                          private val portrait: Boolean,
                                          private val colored: Boolean) : View(context) {

    private val paint: Paint = Paint().apply {
        // 32 scaled by density, e.g. 64 px at density 2.
        textSize = 32 * resources.displayMetrics.density
        typeface = FlipboardManager.instance.bold
        ActivityUtils.configurePaint(context, this)
    }

    fun colorForIndex(index: Int): Int {
        // The shade moves up by 60 with each group of three indices and stays in 128..255: index 0
        // gives 128, index 3 gives 188, index 6 gives 248, and index 9 gives 180 (180 % 128 = 52,
        // plus 128).
        val c = index / 3 * 60 % 128 + 128

        return when (index % 3) {
            0 -> Color.rgb(c, 0, 0)
            1 -> Color.rgb(0, c, 0)
            else -> Color.rgb(0, 0, c)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        paint.color = Color.GRAY
        canvas.drawRect(0.0f, 0.0f, w, h, paint)
        var index = 0
        for (area in template.getAreas(portrait)) {
            // An area at x 0.5 with width 0.25 in a 400 px view spans 200 to 300 px.
            val x = area.getX(portrait) * w
            val y = area.getY(portrait) * h
            val x2 = x + area.getWidth(portrait) * w
            val y2 = y + area.getHeight(portrait) * h
            val color = if (colored) colorForIndex(index) else Color.LTGRAY
            paint.color = color
            // A 2 px inset on each side leaves a gray gap between neighbouring areas.
            canvas.drawRect(x + 2, y + 2, x2 - 2, y2 - 2, paint)
            paint.color = Color.WHITE
            val s = "${index + 1}"
            // The text is centred horizontally by half its measured width; adding half the text
            // size to the baseline roughly centres it vertically.
            canvas.drawText(s,
                    x + (x2 - x) / 2 - paint.measureText(s) / 2,
                    y + (y2 - y) / 2 + paint.textSize / 2,
                    paint)
            index += 1
        }

        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val w = ActivityUtils.getScreenWidth()
        val h = ActivityUtils.getScreenHeight()
        // A 1080x1920 screen gives 1.78, so a 540 px-wide preview measures 960 px tall in portrait
        // and 303 px in landscape.
        val scaleFactor = max(w, h).toFloat() / min(w, h)

        val height = if (portrait) {
            width * scaleFactor
        } else {
            width / scaleFactor
        }

        setMeasuredDimension(width, height.toInt())
    }
}
