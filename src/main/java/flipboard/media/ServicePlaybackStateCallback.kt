/*
 * Registers the service's becoming-noisy receiver while playback is playing or buffering, and
 * unregisters it in every other state, including a null state, so the receiver is registered only
 * during active playback.
 */
package flipboard.media

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Callback for updates to the playback state.
 */
class ServicePlaybackStateCallback(private val service: MediaPlaybackService) : MediaControllerCompat.Callback() {
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        if (state?.state == PlaybackStateCompat.STATE_PLAYING || state?.state == PlaybackStateCompat.STATE_BUFFERING) {
            service.becomingNoisyReceiver.register()
        } else {
            service.becomingNoisyReceiver.unregister()
        }
    }
}
