package flipboard.service

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.support.v4.app.DialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.toolbox.usage.UsageEvent

/**
 * The answer to the update alert: "Update" opens the app's store page. The usage event records
 * whether the user chose to update.
 */
internal class UpdateAlertResponse(private val event: UsageEvent,
                                   private val currentVersion: Long,
                                   private val activity: Activity) : DialogFragmentListenerAdapter() {
    /** The positive button. */
    override fun onPositiveButtonClicked(source: DialogFragment) {
        event.set(UsageEvent.CommonEventData.success, 1)
        event.submit()
        val packageName = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /** The negative button. */
    override fun onNegativeButtonClicked(source: DialogFragment) {
        event.submit()
    }

    override fun onCancelled(source: DialogFragment) {
        event.submit()
    }
}
