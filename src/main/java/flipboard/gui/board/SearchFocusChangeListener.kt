package flipboard.gui.board

import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout

/**
 * Focusing the search bar opens the sheet fully and enters search mode.
 */
internal class SearchFocusChangeListener(private val owner: TopicCustomizeController, private val bottomSheet: BottomSheetLayout) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            bottomSheet.expandSheet()
            owner.setSearchMode(true)
        }
    }
}
