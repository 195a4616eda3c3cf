/*
 * Plays an extractor source through one platform MediaPlayer at a time, rendering into the surface
 * of the texture view it is given. It maps the MediaPlayer's prepared, buffering, completion and
 * error callbacks onto the player states, unlike ExoPlayer, whose own renderers and loaders do
 * this work.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls. It plays through the platform's MediaPlayer, into the texture view of the player view it is
 * attached to; listeners are told on the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int bufferedPercentage;
    private float volume = 1f;
    private long pendingSeekMs = -1;
    private Surface surface;
    private TextureView textureView;

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            setSurface(new Surface(texture));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            setSurface(null);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * The track selector is ignored, so no track choice is made here, unlike ExoPlayer, which
     * selects tracks through it.
     */
    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    /** Plays into this texture view (the player view's), replacing an earlier one. */
    public void setVideoTextureView(TextureView view) {
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        textureView = view;
        if (view == null) {
            setSurface(null);
            return;
        }
        view.setSurfaceTextureListener(surfaceTextureListener);
        SurfaceTexture texture = view.getSurfaceTexture();
        setSurface(texture != null ? new Surface(texture) : null);
    }

    private void setSurface(Surface newSurface) {
        if (surface != null && surface != newSurface) {
            surface.release();
        }
        surface = newSurface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(newSurface);
        }
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        // Any source other than an ExtractorMediaSource fails this cast with a ClassCastException,
        // whereas ExoPlayer accepts any MediaSource.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        bufferedPercentage = 0;
        player.setVolume(volume, volume);
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                if (pendingSeekMs >= 0) {
                    mp.seekTo((int) pendingSeekMs);
                    pendingSeekMs = -1;
                }
                if (playWhenReady) {
                    mp.start();
                }
                setPlaybackState(STATE_READY);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    for (VideoListener listener : videoListeners) {
                        listener.onRenderedFirstFrame();
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlaybackState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlaybackState(STATE_READY);
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (VideoListener listener : videoListeners) {
                    // Rotation is always reported as 0 and pixel aspect ratio as 1, whatever the
                    // video holds; ExoPlayer passes the values it reads from the video's format.
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                bufferedPercentage = 100;
                setPlaybackState(STATE_ENDED);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(new ExoPlaybackException("Playback failed (" + what + ", " + extra + ")"));
                return true;
            }
        });
        try {
            Map<String, String> headers = new HashMap<>();
            if (source.getUserAgent() != null) {
                headers.put("User-Agent", source.getUserAgent());
            }
            player.setDataSource(context, source.getUri(), headers);
            setPlaybackState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            reportError(new ExoPlaybackException("Cannot open " + source.getUri() + ": " + e.getMessage()));
        }
    }

    private void reportError(ExoPlaybackException error) {
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }

    private void setPlaybackState(final int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mainHandler.post(notify);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady && playbackState != STATE_ENDED) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Listeners hear onPlayerStateChanged on every call, on the calling thread, even when the
        // flag did not change; ExoPlayer reports only a change.
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                setPlaybackState(STATE_READY);
            }
        } else {
            pendingSeekMs = positionMs;
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer == null || !prepared) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer == null || !prepared) {
            return pendingSeekMs >= 0 ? pendingSeekMs : 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    @Override
    public Timeline getCurrentTimeline() {
        // Any created MediaPlayer counts as a non-empty timeline here, even while it is still
        // preparing or after an error, whereas ExoPlayer's timeline comes from the source itself.
        return mediaPlayer == null ? Timeline.EMPTY : Timeline.PREPARED;
    }

    @Override
    public void stop() {
        releasePlayer();
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releasePlayer();
        setVideoTextureView(null);
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
