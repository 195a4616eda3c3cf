package flipboard.gui

import android.view.View
import com.flipboard.bottomsheet.BaseViewTransformer
import com.flipboard.bottomsheet.BottomSheetLayout

/**
 * Default look of the app's bottom sheets: the content behind dims (see BaseViewTransformer) and
 * shrinks slightly as the sheet rises, down to 95% with the sheet at full height.
 */
class SheetViewTransformer : BaseViewTransformer() {

    override fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View) {
        val progress = if (maxTranslation > 0f) (translation / maxTranslation).coerceIn(0f, 1f) else 0f
        val scale = 1f - MAX_SHRINK * progress
        view.scaleX = scale
        view.scaleY = scale
    }

    companion object {
        private const val MAX_SHRINK = 0.05f
    }
}
