/*
 * Sets up one player, one active media session and one notification manager in onCreate, and they
 * live until onDestroy. The session's token becomes the service's token, so browser clients reach
 * this session. A MediaSessionConnector links the session to the player, and one preparer object
 * serves as both playback preparer and metadata source. A controller on the same session receives
 * the playback state callbacks, and the noisy-output receiver uses it to pause. onDestroy detaches
 * the notification, unregisters the receiver and releases the session and the player.
 */
package flipboard.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserServiceCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import flipboard.app.R

/**
 * Plays audio items in the background: a media session that [PlaybackManager] controls through a
 * media browser, played by an ExoPlayer, shown as a media notification while it has something to
 * play, and paused when the audio output becomes noisy (headphones unplugged).
 */
class MediaPlaybackService : MediaBrowserServiceCompat() {
    private lateinit var player: SimpleExoPlayer
    private lateinit var session: MediaSessionCompat
    private lateinit var notificationManager: PlayerNotificationManager
    lateinit var mediaController: MediaControllerCompat
        private set

    val becomingNoisyReceiver = BecomingNoisyReceiver()

    override fun onCreate() {
        super.onCreate()
        player = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector())
        session = MediaSessionCompat(this, "MediaPlaybackService").apply { isActive = true }
        // Without setting sessionToken here, clients that connect through a media browser would
        // get no session to control.
        sessionToken = session.sessionToken
        mediaController = MediaControllerCompat(this, session).apply { registerCallback(ServicePlaybackStateCallback(this@MediaPlaybackService)) }
        val preparer = MediaSessionPreparer(this, player)
        MediaSessionConnector(session).apply {
            setPlayer(player, preparer)
            setMediaMetadataProvider(preparer)
        }
        notificationManager = PlayerNotificationManager.createWithNotificationChannel(this, CHANNEL_ID, R.string.media_playback_channel,
                NOTIFICATION_ID, NotificationDescriptionAdapter(this)).apply {
            setNotificationListener(ForegroundNotificationListener(this@MediaPlaybackService, player))
            setMediaSessionToken(session.sessionToken)
            setPlayer(player)
        }
    }

    /**
     * Every client, whatever its package or uid, is given the same root with no extras.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT_ID, null)

    /** Nothing to browse: the app asks to play items by their URIs. */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(mutableListOf())
    }

    override fun onDestroy() {
        // The notification manager lets go of the player before the player is released below.
        notificationManager.setPlayer(null)
        becomingNoisyReceiver.unregister()
        session.release()
        player.release()
        super.onDestroy()
    }

    /** Pauses playback when the audio output becomes noisy; registered only while playing. */
    inner class BecomingNoisyReceiver : BroadcastReceiver() {
        private var registered = false

        fun register() {
            // The flag keeps repeated register calls from registering the same receiver twice.
            if (!registered) {
                registerReceiver(this, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
                registered = true
            }
        }

        fun unregister() {
            // unregisterReceiver throws for a receiver that is not registered, so the flag lets
            // onDestroy call this even when register never ran.
            if (registered) {
                unregisterReceiver(this)
                registered = false
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                // Pausing goes through the session's transport controls, so the session and its
                // connector see the change the same way they see a client's pause.
                mediaController.transportControls.pause()
            }
        }
    }

    companion object {
        private const val ROOT_ID = "flipboard.media.root"
        private const val CHANNEL_ID = "flipboard.media.playback"
        private const val NOTIFICATION_ID = 0xA0D10
    }
}
