package flipboard.gui.board

import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.ViewTransformer

/**
 * Keeps the done button at the bottom of the visible part of the sheet while the sheet slides, and
 * dims the content behind the sheet as it opens.
 */
internal class DoneButtonSheetListener(private val doneButton: View) : ViewTransformer {

    override fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View) {
        // The part of the sheet below the screen edge; the button moves up by that much.
        doneButton.translationY = -(view.height - translation).coerceAtLeast(0f)
    }

    override fun getDimAlpha(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View): Float {
        return if (maxTranslation > 0f) 0.7f * translation / maxTranslation else 0f
    }
}
