package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.support.v7.widget.AppCompatImageView

/**
 * An icon that is on or off, drawn in the checked state of its drawable's state list. Unlike a
 * toggle button it does not change its state when tapped: its click listener decides.
 */
class FLChameleonToggleButton(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs), Checkable {

    private var checked = false

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) {
            mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked))
        }
        return state
    }
}
