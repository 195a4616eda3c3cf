/*
 * Handles the tap on the terms dialog's continue button. It logs a tap usage event of type
 * accept_terms, dismisses the dialog, then stores acceptance so later showIfNeeded calls skip the
 * dialog.
 */
package app.terms

import android.view.View
import flipboard.gui.AppBottomSheetDialog
import flipboard.toolbox.usage.UsageEvent

internal
class AcceptTermsClickListener(
        private val dialog: AppBottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        UsageEvent.create(
                UsageEvent.EventAction.tap_action,
                UsageEvent.EventCategory.general
        ).apply { set(UsageEvent.CommonEventData.type, "accept_terms") }.submit()
        dialog.dismiss()
        TermsOfUse.hasAcceptedTermsOfUse = true
    }
}
