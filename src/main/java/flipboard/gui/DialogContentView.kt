/*
 * Builds a dialog body in code: a vertical stack of a 20sp title, a 15sp description and two
 * full-width buttons, with 24dp padding around it and a 12dp gap above every view after the title.
 * The buttons start gone, so an unused one takes no space; a caller fills in the public views and
 * makes visible only the buttons it needs.
 */
package flipboard.gui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/**
 * Body of the app's action dialogs: a title, a description and up to two buttons, stacked. The
 * buttons stay hidden until a caller shows them.
 */
open class DialogContentView(context: Context) : LinearLayout(context) {

    val titleTextView = FLTextView(context)
    val descriptionTextView = FLTextView(context)
    val actionButtonPrimary = IconButton(context)
    val actionButtonSecondary = IconButton(context)

    init {
        orientation = VERTICAL
        val padding = dp(24)
        val gap = dp(12)
        setPadding(padding, padding, padding, padding)

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        titleTextView.gravity = Gravity.CENTER_HORIZONTAL
        addView(titleTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        descriptionTextView.gravity = Gravity.CENTER_HORIZONTAL
        addView(descriptionTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = gap })

        for (button in listOf(actionButtonPrimary, actionButtonSecondary)) {
            button.visibility = View.GONE
            button.minimumHeight = dp(48)
            addView(button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = gap })
        }
    }

    /**
     * Turns dp into whole pixels for this screen's density, cutting off any fraction: 24dp at a
     * density of 1.5 gives 36 pixels.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
