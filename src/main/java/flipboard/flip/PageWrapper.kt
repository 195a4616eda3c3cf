package flipboard.flip

import android.animation.ObjectAnimator
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.Property
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.PI

/**
 * Holds one page of a FlipView and draws it turned by its angle, in radians: 0 lies flat in view,
 * PI is turned over. The page is split at its middle line (across for vertical flipping, down for
 * horizontal). Its second half folds up around that line as the angle grows and is gone past PI/2,
 * where the next page's first half takes its place. The first half is covered while the previous
 * page is less than halfway turned, folds down over it after that, and lies flat once the previous
 * page is turned over.
 */
internal class PageWrapper(page: View, private val flippable: Boolean) : FrameLayout(page.context) {

    private var angle = 0f
    private var vertical = true
    private val camera = Camera()
    private val foldMatrix = Matrix()
    private var animator: ObjectAnimator? = null

    /** The page after this one, whose first half follows this page's angle. */
    var neighbor: PageWrapper? = null

    /** The angle of the page before this one; PI (turned away) when there is none. */
    var previousPageAngle = PI.toFloat()
        set(value) {
            field = value
            invalidate()
        }

    /** Set while the page is being dragged or animated towards a target angle. */
    var endAngleSet = false

    init {
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setWillNotDraw(false)
    }

    /** The page view, or null once it has been taken out. */
    val page: View?
        get() = if (childCount > 0) getChildAt(0) else null

    /**
     * The angle the page lies at now. Changing it redraws the page and tells the next page.
     */
    var startAngle: Float
        get() = angle
        set(value) {
            val halfPi = PI.toFloat() / 2
            val crossedHalf = (angle <= halfPi) != (value <= halfPi)
            angle = value
            neighbor?.previousPageAngle = value
            invalidate()
            // Past halfway another page becomes the one in view and must be drawn on top.
            if (crossedHalf) {
                (parent as? FlipView)?.updateDrawingOrder()
            }
        }

    /**
     * The angle the page is turned to; dragging and the animator set it. It is the same angle as
     * [startAngle].
     */
    var endAngle: Float
        get() = angle
        set(value) {
            startAngle = value
        }

    fun isFlippable(): Boolean = flippable

    fun setOrientation(orientation: FlipView.Orientation) {
        vertical = orientation == FlipView.Orientation.VERTICAL
        invalidate()
    }

    /**
     * The animator that turns this page; one per page, reused for every flip.
     */
    fun angleAnimator(): ObjectAnimator {
        var a = animator
        if (a == null) {
            a = ObjectAnimator.ofFloat(this, ANGLE, angle)
            animator = a
        }
        return a!!
    }

    /**
     * Only a page that lies flat and uncovered takes touches, so taps never reach pages beneath.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (angle > 0f || previousPageAngle < PI.toFloat()) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val halfPi = PI.toFloat() / 2
        // First half: hidden under the previous page until that page is halfway turned.
        if (previousPageAngle >= halfPi) {
            drawHalf(canvas, true, PI.toFloat() - previousPageAngle)
        }
        // Second half: folds away with this page's own angle and is gone past halfway.
        if (angle <= halfPi) {
            drawHalf(canvas, false, angle)
        }
    }

    /**
     * Draws the first or second half of the page, folded by [foldAngle] around the middle line.
     */
    private fun drawHalf(canvas: Canvas, first: Boolean, foldAngle: Float) {
        val w = width.toFloat()
        val h = height.toFloat()
        val centerX = w / 2
        val centerY = h / 2
        canvas.save()
        if (foldAngle > 0f) {
            val degrees = Math.toDegrees(foldAngle.toDouble()).toFloat()
            camera.save()
            // Both halves swing towards the viewer.
            if (vertical) {
                camera.rotateX(if (first) -degrees else degrees)
            } else {
                camera.rotateY(if (first) degrees else -degrees)
            }
            camera.getMatrix(foldMatrix)
            camera.restore()
            foldMatrix.preTranslate(-centerX, -centerY)
            foldMatrix.postTranslate(centerX, centerY)
            canvas.concat(foldMatrix)
        }
        if (vertical) {
            if (first) canvas.clipRect(0f, 0f, w, centerY) else canvas.clipRect(0f, centerY, w, h)
        } else {
            if (first) canvas.clipRect(0f, 0f, centerX, h) else canvas.clipRect(centerX, 0f, w, h)
        }
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    companion object {
        private val ANGLE = object : Property<PageWrapper, Float>(Float::class.java, "endAngle") {
            override fun get(page: PageWrapper): Float = page.endAngle

            override fun set(page: PageWrapper, value: Float) {
                page.endAngle = value
            }
        }
    }
}
