/*
 * Forwards every playback state change to the owning PlaybackManager through the connection
 * callback, ignoring the passed state because updateState reads the controller itself.
 */
package flipboard.media

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * Callback for updates about playback state.
 */
class PlaybackStateCallback(private val callback: PlaybackManager.MediaBrowserConnectionCallback) : MediaControllerCompat.Callback() {
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        callback.manager.updateState()
    }
}
