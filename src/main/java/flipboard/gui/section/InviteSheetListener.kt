/*
 * Handles the closing of the group magazine invite sheet. Unless the shared flag says the user
 * joined, it opens the launch screen with the "group_magazine_not_now" source. It then unregisters
 * itself.
 */
package flipboard.gui.section

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener
import flipboard.activities.FlipboardActivity
import flipboard.activities.LaunchActivity
import flipboard.gui.InviteSheetView
import kotlin.jvm.internal.Ref

class InviteSheetListener(private val sheet: BottomSheetLayout, private val tracker: InviteSheetView,
                                 private val holder: Ref.BooleanRef, private val activity: FlipboardActivity) : OnSheetDismissedListener {
    override fun onDismissed(bottomSheetLayout: BottomSheetLayout) {
        if (!holder.element) {
            val intent = LaunchActivity.createIntent(sheet.context, "group_magazine_not_now")
            intent.flags = 268468224
            activity.startActivity(intent)
        }
        // Removed after each dismissal, so a later dismissal of the same sheet layout does not run
        // it again.
        bottomSheetLayout.removeOnSheetDismissedListener(this)
    }
}
