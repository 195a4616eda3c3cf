/*
 * Handles a tap on the persistent video ad's dismiss control. It notifies the owner's dismiss
 * listener if one is set, then calls getPagesShown on the owner's ad manager. Finally it logs a
 * dismissal analytics event that records how far the ad's progress bar had advanced.
 */
package flipboard.gui

import android.os.Bundle
import android.view.View
import flipboard.service.FlipboardManager

internal class DismissClickListener(private val owner: PersistentVideoAdView) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.owner.dismissListener?.onDismiss()
        this.owner.adManager.getPagesShown()
        val firebaseAnalytics = FlipboardManager.instance.firebaseAnalytics2
        val bundle = Bundle()
        // The progress value is truncated to an integer before it is put in the event bundle.
        bundle.putInt("progress", this.owner.progressBar.progress.toInt())
        firebaseAnalytics.logEvent("persistent_video_ad_dismissed", bundle)
    }
}
