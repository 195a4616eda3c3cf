/*
 * Applies a playback result Intent to the owner's holder: it copies the fired quartile flags,
 * seeks the video controller, and dismisses the holder when playback completed. A null Intent or
 * null extras changes nothing.
 */
package flipboard.gui

import android.content.Intent

internal class PlaybackResultHandler(val owner: VideoAdClickListener) : (Intent?) -> Unit {
    override fun invoke(result: Intent?) {
        if (result != null) {
            val bundle = result.extras
            if (bundle != null) {
                val firedMetrics = bundle.getBooleanArray("video_fired_imp")
                if (firedMetrics != null) {
                    owner.holder.firedQuartileMetrics = firedMetrics
                }
                // Bundle.getInt returns 0 for a missing key, so the controller then seeks to 0.
                owner.holder.videoController.setPosition(bundle.getInt("vast_seek_to").toLong())
                if (bundle.getBoolean("result_data_playback_completed")) {
                    owner.holder.dismissListener?.onDismiss()
                }
            }
        }
    }
}
