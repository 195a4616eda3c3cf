package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import flipboard.app.R

/**
 * The page shown when the user flips past the first page (to refresh) or past the last one (to
 * load more). Its text tells whether letting go will do it.
 */
class PullToRefreshPage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var notOverFlipTextId = R.string.flip_down_to_refresh
    private var overFlipTextId = R.string.release_to_refresh
    private var willRefresh = false

    private val label: TextView?
        get() = findViewById(R.id.pull_to_refresh_text)

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateText()
    }

    fun setStateNotOverFlipTextId(textId: Int) {
        notOverFlipTextId = textId
        updateText()
    }

    fun setStateOverFlipTextId(textId: Int) {
        overFlipTextId = textId
        updateText()
    }

    fun setWillRefresh(willRefresh: Boolean) {
        if (this.willRefresh != willRefresh) {
            this.willRefresh = willRefresh
            updateText()
        }
    }

    private fun updateText() {
        label?.setText(if (willRefresh) overFlipTextId else notOverFlipTextId)
    }
}
