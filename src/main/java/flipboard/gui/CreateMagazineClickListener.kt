/*
 * Click handler that opens custom magazine creation for a plain Magazine type. It passes usage
 * source flip_ui, intent id 2732 and the holder's createTitle, and it does not count as started
 * from signup.
 */
package flipboard.gui

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.createMagazine.CreateCustomMagazineActivity

internal class CreateMagazineClickListener(private val holder: FlipUIPresenter.CreateMagazineViewHolder,
                                           private val activity: FlipboardActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        CreateCustomMagazineActivity.start(activity, CreateCustomMagazineActivity.Type.Magazine,
                startedFromSignup = false, usageSource = "flip_ui",
                intentId = 2732, title = holder.createTitle)
    }
}
