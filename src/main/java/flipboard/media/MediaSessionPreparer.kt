/*
 * Handles media session prepare requests by loading a URI into the player, and keeps the metadata
 * sent with that request. The session gets this metadata back only while the player's timeline is
 * non-empty. Only the URI actions are advertised, and search, media ID, plain prepare and custom
 * commands do nothing.
 */
package flipboard.media

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import flipboard.app.R.string as StringResources
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

/**
 * Prepares playback requested through the media session and provides the metadata of the prepared media.
 */
class MediaSessionPreparer(
    context: Context,
    private val player: ExoPlayer
) : MediaSessionConnector.PlaybackPreparer, MediaSessionConnector.MediaMetadataProvider {
    /**
     * The user agent is built from the app title string and is used by the HTTP requests that
     * fetch media.
     */
    private val dataSourceFactory: DefaultDataSourceFactory =
        DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(StringResources.flipboard_app_title)))

    /**
     * Replaced on every URI prepare, and becomes null when the extras are missing or lack the
     * metadata key.
     */
    private var currentMetadata: MediaMetadataCompat? = null

    override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {
        // A null URI is ignored, and the metadata and player are left as they were.
        uri ?: return

        // The key must match the one PlaybackManager puts into the playFromUri extras.
        currentMetadata = extras?.getParcelable("flipboard.media.EXTRA_MEDIA_METADATA")

        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        player.prepare(mediaSource)
    }

    /**
     * Returns null while the timeline is empty, so no metadata is published before a source has
     * been loaded.
     */
    override fun getMetadata(player: Player): MediaMetadataCompat? =
        player.takeUnless { it.currentTimeline.isEmpty }?.let { currentMetadata }

    /**
     * Both URI actions are advertised, so a playFromUri request from the controller reaches
     * onPrepareFromUri.
     */
    override fun getSupportedPrepareActions(): Long =
        PlaybackStateCompat.ACTION_PREPARE_FROM_URI or
            PlaybackStateCompat.ACTION_PLAY_FROM_URI

    /**
     * Left as no-ops because only URI actions are advertised; a null from getCommands means there
     * are no custom commands.
     */
    override fun onPrepareFromSearch(query: String?, extras: Bundle?) {}
    override fun getCommands(): Array<String>? = null
    override fun onCommand(player: Player?, command: String?, extras: Bundle?, cb: ResultReceiver?) {}

    override fun onPrepare() {}
    override fun onPrepareFromMediaId(mediaId: String?, extras: Bundle?) {}
}
