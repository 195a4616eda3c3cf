/*
 * Flips a view's selected state on click and mirrors it in the UI: the label turns brand red when
 * selected and black otherwise, and statusText shows the matching string.
 */
package flipboard.gui.section

import android.support.annotation.StringRes
import android.view.View
import android.widget.TextView
import flipboard.app.R.color as Colors
import app.ui.getColorCompat
import flipboard.activities.FlipboardActivity

internal class ToggleSelectionClickListener(
    private val toggleView: View,
    private val label: TextView,
    private val activity: FlipboardActivity,
    private val statusText: TextView,
    @StringRes private val selectedStringId: Int,
    @StringRes private val unselectedStringId: Int,
    private val onToggle: (value: Boolean) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The state is flipped first, so the color, the text and onToggle all read the new value.
        toggleView.isSelected = !toggleView.isSelected
        label.setTextColor(activity.getColorCompat(if (toggleView.isSelected) Colors.brand_red else Colors.text_black))
        statusText.text = activity.resources.getString(if (toggleView.isSelected) selectedStringId else unselectedStringId)
        onToggle(toggleView.isSelected)
    }
}
