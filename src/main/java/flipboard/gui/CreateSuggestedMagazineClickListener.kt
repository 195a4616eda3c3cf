/*
 * Click handler that opens custom magazine creation prefilled from a suggestion. It uses the
 * holder's suggested title and magazine visibility, and it passes the holder's remoteId as title.
 */
package flipboard.gui

import android.view.View
import flipboard.createMagazine.CreateCustomMagazineActivity
import flipboard.util.getActivity

internal class CreateSuggestedMagazineClickListener(private val holder: FlipUIPresenter.CreateSuggestedMagazineViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The activity is resolved from the holder's item view at click time, so the listener
        // keeps no activity reference.
        val activity = holder.itemView.getActivity()
        CreateCustomMagazineActivity.start(activity, CreateCustomMagazineActivity.Type.Magazine,
                startedFromSignup = false, usageSource = "flip_ui",
                intentId = 2732, title = holder.remoteId,
                initialTitle = holder.suggestedTitle, magazineVisibility = holder.magazineVisibility)
    }

}
