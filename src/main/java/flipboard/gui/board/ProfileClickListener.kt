package flipboard.gui.board

import android.content.Context
import android.view.View
import flipboard.activities.FlipboardActivity

/**
 * The profile's create button offers the kinds of magazine the user can make.
 */
internal class ProfileClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        MagazineActions.showMagazineTypeDialog(context as FlipboardActivity, true, "profile")
    }
}
