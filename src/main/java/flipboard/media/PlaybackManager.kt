/*
 * Controls playback in MediaPlaybackService from the UI through a MediaBrowserCompat connection
 * and its MediaControllerCompat, and tells registered listeners the current media ID and whether
 * playback is active. play() logs a usage event for each new item. It then either sends transport
 * commands or, when not connected, stores the item and connects. onConnected builds the
 * controller, registers PlaybackStateCallback and plays the stored item. Each state change runs
 * updateState, which disconnects once the session has gone from holding a media ID to holding none
 * with state NONE.
 */
package flipboard.media

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import flipboard.app.R.string as StringResources
import app.ui.StringFormatter
import app.usage.UsageEventTracker
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * A manager for handling media playback and communicating this state with requesters.
 */
class PlaybackManager(private val context: Context) {
    /**
     * ID of the last item a playback usage event was submitted for, so pausing and resuming the
     * same item is logged only once.
     */
    private var lastItemId: String? = null
    /**
     * Media ID read from the session metadata in updateState; it is null before the first update.
     */
    private var currentMediaId: String? = null

    /**
     * Item waiting for the connection; while it is non-null a connect is treated as already in
     * progress.
     */
    private var currentItem: AudioItem<FeedItem>? = null
    private val mediaBrowser =
        MediaBrowserCompat(context, ComponentName(context, MediaPlaybackService::class.java), MediaBrowserConnectionCallback(), null)
    /**
     * Assigned only in onConnected, so code outside the controller callbacks reaches it only
     * behind an isConnected check.
     */
    private lateinit var mediaController: MediaControllerCompat

    /**
     * Each listener receives the current media ID and whether the state is playing or buffering.
     */
    private val listeners = mutableListOf<(String?, Boolean) -> Unit>()

    inner class MediaBrowserConnectionCallback : MediaBrowserCompat.ConnectionCallback() {
        val manager
            get() = this@PlaybackManager

        override fun onConnected() {
            // A new controller and callback are created on each connection because the session
            // token comes from that connection.
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(PlaybackStateCallback(this@MediaBrowserConnectionCallback))
            }

            // Plays the item queued while connecting, then clears it so that a later play() does
            // not think a connect is still pending.
            currentItem?.let { startPlayback(it) }
            currentItem = null
        }

        override fun onConnectionFailed() {
            // Nothing is pending any more, so the next play() may connect again.
            currentItem = null
        }
    }

    fun addListener(onPlaybackStateChanged: (String?, Boolean) -> Unit) {
        listeners.add(onPlaybackStateChanged)
        // The new listener gets the current state at once; while disconnected it is reported as
        // not active.
        onPlaybackStateChanged(
            currentMediaId,
            mediaBrowser.isConnected && mediaController.playbackState.isPlaybackActive
        )
    }

    fun removeListener(onPlaybackStateChanged: (String?, Boolean) -> Unit) {
        listeners.remove(onPlaybackStateChanged)
    }

    /**
     * True only for the item the session currently holds, and only while that item is playing or
     * buffering.
     */
    fun isPlaying(audioItem: AudioItem<FeedItem>) =
        mediaBrowser.isConnected &&
            audioItem.id == currentMediaId &&
            mediaController.playbackState.isPlaybackActive

    fun play(audioItem: AudioItem<FeedItem>, section: Section) {
        // Compares with the last logged ID rather than currentMediaId, so an event is logged even
        // before the session reports any media.
        if (audioItem.id != lastItemId) {
            // New item - report playback start.
            UsageEventTracker.createEvent(
                UsageEvent.EventCategory.item,
                UsageEvent.EventAction.playback,
                section,
                audioItem.legacyItem,
                audioItem.service
            ).submit()

            lastItemId = audioItem.id
        }

        if (mediaBrowser.isConnected) {
            startPlayback(audioItem)
        } else {
            // Media browser is not yet connected. Need to wait for OnConnected notification
            val connecting = currentItem != null
            // A second play() while connecting only replaces the pending item. For example,
            // playing A and then B before onConnected plays just B, and connect() is called once.
            currentItem = audioItem
            if (!connecting) {
                mediaBrowser.connect()
            }
        }
    }

    private fun startPlayback(it: AudioItem<FeedItem>) {
        // The same media resumes with play(). A different item is sent as a URI with its metadata,
        // which MediaSessionPreparer reads under the same extras key.
        if (it.id == currentMediaId) {
            mediaController.transportControls.play()
        } else {
            mediaController.transportControls.playFromUri(Uri.parse(it.mediaUrl), Bundle().apply {
                putParcelable("flipboard.media.EXTRA_MEDIA_METADATA", createMetadata(it, context))
            })
        }
    }

    /**
     * Pauses playback if currently playing.
     */
    fun pause() {
        // Skipped while disconnected; before the first connection the controller has not been
        // assigned.
        if (mediaBrowser.isConnected) {
            mediaController.transportControls.pause()
        }
    }

    /**
     * Updates the playback state descriptor based on state received from the media service.
     */
    internal fun updateState() {
        val mediaId = mediaController.metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)

        // Requires a previously seen media ID, so an update with state NONE that arrives before
        // any media was set does not drop the connection.
        if (currentMediaId != null && mediaId == null
            && mediaController.playbackState?.state == PlaybackStateCompat.STATE_NONE
        ) {
            // Playback has truly stopped.
            mediaBrowser.disconnect()
        }

        // Updated only after the check above, because that check needs the previous value.
        currentMediaId = mediaId

        val playbackActive = mediaController.playbackState.isPlaybackActive
        listeners.forEach { it(currentMediaId, playbackActive) }
    }

    companion object {
        /**
         * Whether the playback state represents a state in which the service is playing or should start playing.
         */
        private val PlaybackStateCompat?.isPlaybackActive: Boolean
            get() = this?.state == PlaybackStateCompat.STATE_PLAYING
                || this?.state == PlaybackStateCompat.STATE_BUFFERING

        /**
         * Media ID and URI are always set, and the other fields only when present. The subtitle
         * prefers the artist; otherwise it formats the poster's name with posted_by_format.
         */
        private fun createMetadata(item: AudioItem<FeedItem>, context: Context): MediaMetadataCompat =
            MediaMetadataCompat.Builder().apply {
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.id)
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, item.mediaUrl)

                item.title?.let { putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, it) }
                (item.artist ?: item.postedBy?.let {
                    StringFormatter.format(context.getString(StringResources.posted_by_format), it)
                })?.let { putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, it) }
                item.description?.let { putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, it) }
                item.albumArtImage?.let {
                    val res = context.resources
                    val displayMetrics = res.displayMetrics
                    // Picks the album art URL that best fits 500 by 500 at the screen's horizontal
                    // and vertical dpi.
                    putString(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                        it.getBestFitUrl(500, 500, displayMetrics.xdpi, displayMetrics.ydpi)
                    )
                }
            }.build()
    }
}
