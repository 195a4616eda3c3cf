package flipboard.gui.section

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener
import flipboard.activities.FlipboardActivity
import flipboard.gui.InviteSheetView
import kotlin.jvm.internal.Ref

/**
 * Dismissal of the invite bottom sheet. A sheet swiped away before the invite was accepted or
 * declined counts as declined: the flag is set so a late result is taken as already handled.
 */
internal class InviteSheetListener(
        private val bottomSheet: BottomSheetLayout,
        private val inviteView: InviteSheetView,
        private val inviteHandled: Ref.BooleanRef,
        private val activity: FlipboardActivity) : OnSheetDismissedListener {

    override fun onDismissed(bottomSheetLayout: BottomSheetLayout) {
        bottomSheet.removeOnSheetDismissedListener(this)
        inviteHandled.element = true
    }
}
