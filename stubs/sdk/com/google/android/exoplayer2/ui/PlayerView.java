/*
 * Shows the video on a TextureView with no playback controls, whereas ExoPlayer's view by default
 * adds a controller and uses a SurfaceView.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: shows a player's video, centred in an aspect-ratio frame that follows the video size and
 * the resize mode.
 */
public class PlayerView extends FrameLayout {
    private final AspectRatioFrameLayout contentFrame;
    private final TextureView textureView;
    private Player player;

    private final VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // The rotation argument is ignored; ExoPlayer's view inverts the ratio for 90 or 270
            // degrees on a TextureView.
            contentFrame.setAspectRatio(height == 0 ? 0f : width * pixelWidthHeightRatio / height);
        }
    };

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new AspectRatioFrameLayout(context);
        textureView = new TextureView(context);
        contentFrame.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) this.player).setVideoTextureView(null);
            ((SimpleExoPlayer) this.player).removeVideoListener(videoListener);
        }
        this.player = player;
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVideoTextureView(textureView);
            ((SimpleExoPlayer) player).addVideoListener(videoListener);
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public int getResizeMode() {
        return contentFrame.getResizeMode();
    }
}
