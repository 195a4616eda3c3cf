/*
 * Hosts exactly one child view and enlarges it 1.44 times from its top-left corner, so the child
 * fills the wrapper. onViewAdded sets the child's scale and pivot. onMeasure measures the child at
 * the wrapper's size divided by 1.44, keeping the parent's measure modes. The child must be added
 * before the first measure, because `child` is lateinit.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class DfpMediaViewUpscaleWrapper(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {
    lateinit var child: View

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        // For example, a width of 720 gives 720 / 1.44 = 500. The child lays out at 500 pixels and
        // is drawn scaled to 720.
        child.measure(
                View.MeasureSpec.makeMeasureSpec(scale(width),
                        View.MeasureSpec.getMode(widthMeasureSpec)),
                View.MeasureSpec.makeMeasureSpec(scale(height),
                        View.MeasureSpec.getMode(heightMeasureSpec))
        )
        setMeasuredDimension(width, height)
    }

    override fun onViewAdded(child: View) {
        when {
            // onViewAdded runs after the child is attached, so childCount already counts the new
            // view, and a second child pushes it to 2.
            childCount > 1 -> throw IllegalStateException("This view can only have one child")
            else -> {
                this.child = child
                this.child.apply {
                    pivotY = 0.0f
                    scaleX = 1.44f
                    pivotX = 0.0f
                    scaleY = 1.44f
                }
            }
        }
    }

    companion object {
        private fun scale(sizeInPixels: Int) =
                (sizeInPixels / 1.44f).toInt()
    }
}
