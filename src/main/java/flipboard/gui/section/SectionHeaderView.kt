package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.ViewRecycler
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar

/**
 * The header of a section page: the section's toolbar (title and menu). Toolbars are reused
 * between pages through a [ViewRecycler].
 */
class SectionHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var toolbar: FLToolbar? = null
        private set

    fun setToolbar(toolbar: FLToolbar) {
        this.toolbar?.let { removeView(it) }
        this.toolbar = toolbar
        (toolbar.parent as? ViewGroup)?.removeView(toolbar)
        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    companion object {
        /**
         * A header with a toolbar taken from [viewPool] when one is kept there, else a new one.
         */
        fun create(context: Context, viewPool: ViewRecycler?): SectionHeaderView {
            val header = SectionHeaderView(context)
            val toolbar = viewPool?.obtain(FLToolbar::class.java)
                ?: LayoutInflater.from(context).inflate(R.layout.section_toolbar, header, false) as FLToolbar
            header.setToolbar(toolbar)
            return header
        }
    }
}
