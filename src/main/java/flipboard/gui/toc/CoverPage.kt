/*
 * Shows a black page with a large greeting for the current hour above the long local date, both in
 * white and centred. initialize builds the views once and then fills them. onAttachedToWindow
 * fills them again each time the page returns to a window, so a page that is kept around shows the
 * current greeting and date.
 */
package flipboard.gui.toc

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import flipboard.app.R
import flipboard.gui.FLTextView
import java.util.Calendar

/**
 * The first page of the tablet contents: a greeting for the time of day over today's date.
 */
class CoverPage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val greetingView = FLTextView(context)
    private val dateView = FLTextView(context)

    /**
     * Builds the page; called once after inflation.
     */
    fun initialize() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.true_black))
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        greetingView.setTextColor(ContextCompat.getColor(context, R.color.white))
        greetingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f)
        dateView.setTextColor(ContextCompat.getColor(context, R.color.white))
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        column.addView(greetingView)
        column.addView(dateView)
        // The column wraps its content and is centred in the frame, so both lines sit in the
        // middle of the page.
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        update()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update()
    }

    private fun update() {
        val now = Calendar.getInstance()
        // Hours 5 to 11 get the morning text and 12 to 17 the afternoon text; every other hour,
        // for example 22 or 3, falls to the evening text.
        val greetingRes = when (now.get(Calendar.HOUR_OF_DAY)) {
            in 5..11 -> R.string.cover_greeting_morning
            in 12..17 -> R.string.cover_greeting_afternoon
            else -> R.string.cover_greeting_evening
        }
        greetingView.setText(greetingRes)
        // The date takes the device locale's long format.
        dateView.text = DateFormat.getLongDateFormat(context).format(now.time)
    }
}
