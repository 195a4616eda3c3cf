package flipboard.gui

import android.widget.AdapterView

/**
 * Item-selected listener for spinners that only react to a selection; clearing it does nothing.
 */
abstract class AdapterItemSelectedListener : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
