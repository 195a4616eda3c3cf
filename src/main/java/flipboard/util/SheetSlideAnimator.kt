/*
 * Drives the views behind a bottom sheet from the sheet's translation. It moves and scales the
 * target view and fades the others up to the peek position, blends the background color, and dims
 * more as the sheet rises past the peek.
 */
package flipboard.util

import android.animation.ArgbEvaluator
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout

/**
 * Moves and scales the view along with the sheet, fades the other views
 * and blends the background color between the start and end colors.
 */
class SheetSlideAnimator(
        private val view: View,
        private val translationX: Float,
        private val translationY: Float,
        private val endScale: Float,
        private val fadingViews: List<View>,
        private val background: ColorDrawable,
        private val colorEvaluator: ArgbEvaluator,
        private val startColor: Int,
        private val endColor: Int
) : com.flipboard.bottomsheet.ViewTransformer {
    override fun getDimAlpha(
            currentSheetTranslation: Float,
            maxTranslation: Float,
            peekedSheetTranslation: Float,
            sheetLayout: BottomSheetLayout,
            sheet: View): Float {
        // Zero until the sheet passes the peek height, then rising linearly to 0.7 at full height.
        // For example, with height 1000, peek 400 and current 700, the result is 300/600 × 0.7 =
        // 0.35.
        return Math.max(currentSheetTranslation - peekedSheetTranslation, 0f) /
                (sheetLayout.height - peekedSheetTranslation) * 0.7f
    }

    override fun transformView(
            currentSheetTranslation: Float,
            maxTranslation: Float,
            peekedSheetTranslation: Float,
            sheetLayout: BottomSheetLayout,
            sheet: View) {
        // The progress toward the peek position is clamped at 1. For example, with peek 400 and
        // current 200, the progress is 0.5, so an endScale of 0.8 gives a scale of 0.9 and the
        // fading views sit at 0.5 alpha.
        val translationAmount = Math.min(currentSheetTranslation / peekedSheetTranslation, 1f)
        view.translationX = translationX * translationAmount
        view.translationY = translationY * translationAmount
        view.scaleX = 1 - (1 - endScale) * translationAmount
        view.scaleY = 1 - (1 - endScale) * translationAmount
        for (fadingView in fadingViews) {
            fadingView.alpha = 1 - translationAmount
        }
        background.color = colorEvaluator.evaluate(translationAmount, startColor, endColor) as Int
    }
}
