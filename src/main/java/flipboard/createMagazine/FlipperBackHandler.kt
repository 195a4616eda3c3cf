/*
 * Back handler for a pushed sources page: it removes that page from the activity's view flipper
 * with fade animations and returns the activity to the BAG step.
 */
package flipboard.createMagazine

import android.view.animation.AnimationUtils
import flipboard.app.R.anim as Anims
import flipboard.app.R.string as Strings
import app.sources.SourcesBoard
import flipboard.activities.FlipboardActivity

internal class FlipperBackHandler(
        private val activity: CreateCustomMagazineActivity,
        private val page: SourcesBoard
) : FlipboardActivity.OnBackPressedListener {
    override fun handleBackPressed(): Boolean {
        val viewFlipper = activity.viewFlipper
        // The animations are assigned before removeView so that the flipper fades the change
        // instead of jumping.
        viewFlipper.inAnimation = AnimationUtils.loadAnimation(activity,
                Anims.fade_in)
        viewFlipper.outAnimation = AnimationUtils.loadAnimation(activity,
                Anims.fade_out)
        viewFlipper.removeView(page.view)
        activity.createButton.setText(Strings.next_button)
        activity.updateCreateButton(true)
        // The button text, its enabled state and the mode are reset together, so the next button
        // click is dispatched as BAG again.
        activity.mode = CreateCustomMagazineActivity.Mode.BAG()
        return true
    }

}
