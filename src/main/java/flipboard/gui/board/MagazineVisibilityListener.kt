/*
 * Reacts to the magazine privacy switch. It shows a loading dialog, sends the new visibility to
 * the server on an IO thread, and handles the result on the main thread. The response handler,
 * error handler and completion action each receive this listener and read its fields, including
 * failedRef, which the error handler sets.
 */
package flipboard.gui.board

import android.support.v7.widget.SwitchCompat
import android.widget.CompoundButton
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import app.ui.observeOnMain
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.subscribeOnIo
import flipboard.gui.dialog.LoadingDialog as ProgressDialogFragment
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import kotlin.jvm.internal.Ref

/**
 * magazine visibility listener
 *
 */
internal class MagazineVisibilityListener(
        val visibilitySwitch: SwitchCompat,
        val magazine: Magazine,
        val activity: FlipboardActivity,
        val failedRef: Ref.BooleanRef,
        val section: Section,
        val methodData: UsageEvent.MethodEventData,
        val navFrom: String
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // A checked switch means private, so the switch disagrees with the magazine only when
        // isMagazineVisible equals isChecked. For example, with a visible magazine and the switch
        // checked, true == true, so the update goes ahead. When the switch is flipped back after
        // an error, the two values differ, so no second request is sent.
        if (magazine.isMagazineVisible != visibilitySwitch.isChecked) {
            // user check what they used to be
            return
        }
        val progressDialog = ProgressDialogFragment().apply {
            setMessage(R.string.editing_magazine_progress_text)
        }
        progressDialog.show(activity, "editing_magazine")
        val modifiedVisibilityRef = if (button.isChecked) {
            MagazineVisibility.privateMagazine
        } else {
            MagazineVisibility.publicMagazine
        }
        FlipboardManager.instance.flapClient.network.updateMagazine(magazine.magazineTarget, modifiedVisibilityRef.key, magazine.title,
                magazine.description ?: "", magazine.magazineContributorsCanInviteOthers)
                .subscribeOnIo().observeOnMain().doOnNext(PrivacyEditResponseHandler(this, modifiedVisibilityRef)).doOnError(MagazineVisibilityErrorHandler(this, button)).doFinally(PrivacyEditCompleteAction(this, progressDialog))
                .subscribe(ObserverAdapter())

    }

}
