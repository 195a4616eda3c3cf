package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import flipboard.app.R

/**
 * The page scrubber under a tablet section: a bar to jump to any page, with labels to go to the
 * first page (left) and the last one (right).
 */
class SectionScrubber @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Told when the user drags the bar to a page. */
    interface ScrubberListener {
        fun onScrubbed(page: Int)
    }

    private val leftLabel = TextView(context)
    private val rightLabel = TextView(context)
    private val seekBar = SeekBar(context)
    private var listener: ScrubberListener? = null
    private var numberOfPages = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.spacing_8)
        setPadding(padding, padding, padding, padding)
        leftLabel.setText(R.string.scrubber_first_page)
        addView(leftLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightLabel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    listener?.onScrubbed(progress)
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    fun setScrubberListener(listener: ScrubberListener?) {
        this.listener = listener
    }

    fun setLeftLabelClick(listener: View.OnClickListener?) {
        leftLabel.setOnClickListener(listener)
    }

    fun setRightLabelClick(listener: View.OnClickListener?) {
        rightLabel.setOnClickListener(listener)
    }

    fun setNumberOfPages(numberOfPages: Int) {
        this.numberOfPages = numberOfPages
        seekBar.max = (numberOfPages - 1).coerceAtLeast(0)
        rightLabel.text = numberOfPages.toString()
    }

    /** Moves the bar to [page], as when the user flipped there. */
    fun setPosition(page: Int) {
        seekBar.progress = page
    }
}
