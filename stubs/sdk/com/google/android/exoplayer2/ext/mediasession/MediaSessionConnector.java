/*
 * Routes the session's transport controls to the player, and forwards play or prepare from a URI
 * to the preparer when the preparer lists that action. It rebuilds the session's metadata and
 * playback state whenever the player changes state or the player or metadata provider is replaced.
 */
package com.google.android.exoplayer2.ext.mediasession;

import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for the outside ExoPlayer 2 library's media session extension, which is not served here. It holds only the members the app calls: it hands the session's transport controls (play, pause, stop, seek, play or prepare from a URI) to the player and its preparer, and keeps the session's playback state and metadata in step with the player.
 */
public final class MediaSessionConnector {
    /** Takes custom commands sent to the session. */
    public interface CommandReceiver {
        String[] getCommands();

        void onCommand(Player player, String command, Bundle extras, ResultReceiver cb);
    }

    /** Prepares the player for what the session is asked to play. */
    public interface PlaybackPreparer extends CommandReceiver {
        long getSupportedPrepareActions();

        void onPrepare();

        void onPrepareFromMediaId(String mediaId, Bundle extras);

        void onPrepareFromSearch(String query, Bundle extras);

        void onPrepareFromUri(Uri uri, Bundle extras);
    }

    /** The metadata the session shows for what the player plays. */
    public interface MediaMetadataProvider {
        MediaMetadataCompat getMetadata(Player player);
    }

    private static final long PLAYER_ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SEEK_TO;

    private final MediaSessionCompat mediaSession;
    private Player player;
    private PlaybackPreparer playbackPreparer;
    private MediaMetadataProvider metadataProvider;

    /**
     * Only state changes refresh the session here, whereas ExoPlayer's connector also refreshes on
     * other player events such as seeks and timeline changes.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            invalidateMediaSessionPlaybackState();
        }
    };

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new SessionCallback());
    }

    /** The player the session controls (null for none), and the preparer of what it is asked to play. */
    public void setPlayer(Player player, PlaybackPreparer playbackPreparer) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        this.playbackPreparer = playbackPreparer;
        if (player != null) {
            player.addListener(playerListener);
        }
        invalidateMediaSessionPlaybackState();
    }

    public void setMediaMetadataProvider(MediaMetadataProvider metadataProvider) {
        this.metadataProvider = metadataProvider;
        invalidateMediaSessionPlaybackState();
    }

    private void invalidateMediaSessionPlaybackState() {
        // The metadata first: a controller told of the new state reads it.
        mediaSession.setMetadata(metadataProvider != null && player != null ? metadataProvider.getMetadata(player) : null);
        PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder();
        if (player == null) {
            state.setActions(0).setState(PlaybackStateCompat.STATE_NONE, 0, 0f);
        } else {
            long actions = PLAYER_ACTIONS | (playbackPreparer != null ? playbackPreparer.getSupportedPrepareActions() : 0);
            state.setActions(actions).setState(sessionState(player.getPlaybackState(), player.getPlayWhenReady()),
                    player.getCurrentPosition(), player.getPlayWhenReady() ? 1f : 0f);
        }
        mediaSession.setPlaybackState(state.build());
    }

    private static int sessionState(int playerState, boolean playWhenReady) {
        switch (playerState) {
            case Player.STATE_BUFFERING:
                return playWhenReady ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_READY:
                return playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_STOPPED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }

    /**
     * Custom commands and prepare or play from a media ID or a search are not overridden, so the
     * session's default Callback ignores them; ExoPlayer's connector passes them to the preparer
     * and command receivers.
     */
    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            if (player == null) {
                return;
            }
            if (player.getPlaybackState() == Player.STATE_IDLE && playbackPreparer != null) {
                playbackPreparer.onPrepare();
            } else if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        }

        @Override
        public void onPause() {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }

        @Override
        public void onStop() {
            if (player != null) {
                player.stop();
            }
        }

        @Override
        public void onSeekTo(long position) {
            if (player != null) {
                player.seekTo(position);
            }
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            prepareFromUri(uri, extras, true);
        }

        @Override
        public void onPrepareFromUri(Uri uri, Bundle extras) {
            prepareFromUri(uri, extras, false);
        }

        private void prepareFromUri(Uri uri, Bundle extras, boolean play) {
            if (player == null || playbackPreparer == null) {
                return;
            }
            long action = play ? PlaybackStateCompat.ACTION_PLAY_FROM_URI : PlaybackStateCompat.ACTION_PREPARE_FROM_URI;
            if ((playbackPreparer.getSupportedPrepareActions() & action) == 0) {
                return;
            }
            player.setPlayWhenReady(play);
            playbackPreparer.onPrepareFromUri(uri, extras);
            invalidateMediaSessionPlaybackState();
        }
    }
}
