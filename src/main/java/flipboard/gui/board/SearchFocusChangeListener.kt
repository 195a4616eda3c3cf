package flipboard.gui.board

import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout

/**
 * Callback for handling when the search field gains focus.
 *
 * Enters search mode, expands the bottom sheet and clears the picker.
 */
internal class SearchFocusChangeListener(private val owner: TopicCustomizeController, private val bottomSheet: BottomSheetLayout) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Losing focus does nothing; gaining it enters search mode and clears the picker even when the
        // field already holds text.
        if (hasFocus) {
            owner.setSearchMode(true)
            bottomSheet.expandSheet()
            owner.topicPicker.clearPicker()
        }
    }
}
