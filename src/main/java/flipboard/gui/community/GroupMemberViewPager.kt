package flipboard.gui.community

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A [ViewPager] subclass that can have the swiping behavior disabled.
 */
class GroupMemberViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    var disableSwipe: Boolean = false

    /**
     * Returning false here lets child views keep their touches, so swiping between pages never
     * starts.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (disableSwipe) {
            // Never allow swiping to switch between pages
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (disableSwipe) {
            // Never allow swiping to switch between pages
            false
        } else {
            super.onTouchEvent(ev)
        }
    }
}
