/*
 * Draws a filled triangle sized base by height, or height by base for sideways directions, with
 * its apex centered or pushed to one edge. updatePath only builds an up-pointing or a
 * right-pointing shape. DOWN and LEFT reuse those shapes, and onDraw rotates the canvas 180
 * degrees about the view's center whenever flipped is set. START and END, in direction or
 * alignment, resolve against the layout direction. onDraw rebuilds the path when that direction
 * differs from the one cached at the last build.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import flipboard.app.R

class TriangleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var baseLength: Int = 0         // The distance between the two outer corners of the triangle
    private var triangleHeight: Int = 0     // The height of the triangle from base to apex

    private val fillPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
    }
    private var pointDirection: PointDirection = PointDirection.UP
    /**
     * Overwritten by updatePath during init, so this starting value never reaches onDraw.
     */
    private var flipped: Boolean = true
    private var pointAlignment = PointAlignment.CENTER

    private val trianglePath = Path()
    // Layout direction the path was last built for
    private var cachedLayoutDirection = -1

    /**
     * START and END are relative and map to LEFT/RIGHT, or RIGHT/LEFT under RTL. Every other value
     * maps to itself.
     */
    enum class PointDirection(val isRelative: Boolean = false) {
        UP, DOWN, LEFT, RIGHT, START(true), END(true);

        fun toAbsoluteDirection(rtl: Boolean) = when (this) {
            START -> if (rtl) RIGHT else LEFT
            END -> if (rtl) LEFT else RIGHT
            else -> this
        }
    }

    /**
     * An alignment off the direction's axis falls to the center in updatePath: TOP or BOTTOM for
     * UP/DOWN, LEFT or RIGHT for sideways.
     */
    private enum class PointAlignment(val isRelative: Boolean = false) {
        CENTER, TOP, BOTTOM, LEFT, RIGHT, START(true), END(true);

        fun toAbsoluteAlignment(rtl: Boolean) = when (this) {
            START -> if (rtl) RIGHT else LEFT
            END -> if (rtl) LEFT else RIGHT
            else -> this
        }
    }

    init {
        readAttributes(context, attrs)
        updatePath()
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0)
        try {
            fillPaint.color = a.getColor(R.styleable.TriangleView_fillColor, fillPaint.color)
            baseLength = a.getDimensionPixelSize(R.styleable.TriangleView_triangleBase, baseLength)
            triangleHeight = a.getDimensionPixelSize(R.styleable.TriangleView_triangleHeight, triangleHeight)
            // The attribute's integer is an index into values(), so the XML enum values must
            // follow the declaration order. A missing value (-1) or an out-of-range one gives the
            // default.
            pointDirection = PointDirection.values().getOrNull(a.getInt(R.styleable.TriangleView_pointDirection, -1))
                            ?: PointDirection.UP
            pointAlignment = PointAlignment.values().getOrNull(a.getInt(R.styleable.TriangleView_pointAlignment, -1))
                    ?: PointAlignment.CENTER
        } finally {
            a.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The path may need to be updated if the layout direction changed and it's drawn in terms of START or END
        if ((pointDirection.isRelative || pointAlignment.isRelative) && cachedLayoutDirection != layoutDirection) {
            updatePath()
        }

        val w = this.measuredWidth
        val h = this.measuredHeight

        // Rotating 180 degrees about the center turns the up-built shape into DOWN and the
        // right-built shape into LEFT.
        if (flipped) {
            canvas.save()
            canvas.rotate(180F, w.toFloat() / 2, h.toFloat() / 2)
        }
        canvas.drawPath(trianglePath, fillPaint)
        if (flipped) {
            canvas.restore()
        }
    }

    /**
     * Ignores the measure specs. START and END fall to the else branch and measure as sideways.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (pointDirection) {
            TriangleView.PointDirection.UP, TriangleView.PointDirection.DOWN -> setMeasuredDimension(baseLength, triangleHeight)
            else -> setMeasuredDimension(triangleHeight, baseLength)
        }
    }

    fun setPointDirection(direction: PointDirection) {
        if (pointDirection != direction) {
            pointDirection = direction
            // Switching between vertical and sideways swaps width and height, hence requestLayout
            // as well as invalidate.
            updatePath()
            requestLayout()
            invalidate()
        }
    }

    fun setFillColor(color: Int) {
        fillPaint.color = color
    }

    private fun updatePath() {
        cachedLayoutDirection = layoutDirection
        val rtl = cachedLayoutDirection == View.LAYOUT_DIRECTION_RTL

        val direction = pointDirection.toAbsoluteDirection(rtl)
        val alignment = pointAlignment.toAbsoluteAlignment(rtl)

        // These locals shadow the fields as floats for the path math.
        val baseLength = baseLength.toFloat()
        val height = triangleHeight.toFloat()

        trianglePath.reset()

        when (direction) {
            PointDirection.UP, PointDirection.DOWN -> {
                // Built pointing up; rotated when drawn for DOWN
                trianglePath.moveTo(0F, height)
                trianglePath.lineTo(baseLength, height)
                // For DOWN the x is mirrored, since the later rotation mirrors it back. Example:
                // base 20, height 10, DOWN with LEFT puts the apex at (20,0); after rotation it
                // sits at bottom-left. CENTER puts it at (10,0).
                trianglePath.lineTo(when (alignment) {
                    PointAlignment.LEFT -> if (direction == PointDirection.DOWN) baseLength else 0F
                    PointAlignment.RIGHT -> if (direction == PointDirection.DOWN) 0F else baseLength
                    else -> baseLength / 2
                }, 0F)
            }
            else -> {
                // Built pointing right; rotated when drawn for LEFT
                trianglePath.moveTo(0f, 0f)
                trianglePath.lineTo(0f, baseLength)
                // Same mirroring for LEFT. With base 20 and TOP, the apex goes to y=20, which the
                // rotation moves to the top.
                trianglePath.lineTo(height, when (alignment) {
                    PointAlignment.TOP -> if (direction == PointDirection.LEFT) baseLength else 0F
                    PointAlignment.BOTTOM -> if (direction == PointDirection.LEFT) 0F else baseLength
                    else -> baseLength / 2
                })
            }
        }

        trianglePath.close()
        // Set after every rebuild and read by onDraw.
        flipped = direction == PointDirection.DOWN || direction == PointDirection.LEFT
    }
}
