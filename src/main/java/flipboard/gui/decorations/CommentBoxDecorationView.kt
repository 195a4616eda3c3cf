/*
 * Draws one filled triangle whose base lies on the bottom edge and whose apex touches the top. The
 * triangle starts at the left padding plus the inset. Its height defaults to half the tail width.
 * setInverted swaps the paint colour and redraws; init calls it with false, so the first draw uses
 * the light colour.
 */
package flipboard.gui.decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import flipboard.app.R

/**
 * The speech-bubble tail drawn above an item's caption box: a small triangle pointing up, in the
 * caption box's colour (light, or dark when inverted).
 */
class CommentBoxDecorationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    /**
     * 16dp is converted to pixels using the display density, so at density 2 this gives 32px.
     */
    private val tailWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
    private val tailInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)

    init {
        setInverted(false)
    }

    fun setInverted(inverted: Boolean) {
        paint.color = ContextCompat.getColor(context, if (inverted) R.color.comment_box_inverted else R.color.comment_box)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a 32px tail this default is 16px. resolveSize lets an exact or at-most height spec
        // override it.
        val defaultHeight = (tailWidth / 2).toInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(defaultHeight, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val left = paddingLeft + tailInset
        // The path is a reused field, so reset clears the previous triangle before the new one is
        // built.
        path.reset()
        path.moveTo(left, h)
        path.lineTo(left + tailWidth / 2, 0f)
        path.lineTo(left + tailWidth, h)
        path.close()
        canvas.drawPath(path, paint)
    }
}
