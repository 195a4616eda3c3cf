package com.google.android.gms.ads;

/**
 * Stand-in for the outside Play services ads SDK, which is not served here. It holds only the members the app calls: the video of a native ad. No ad (and so no video) is ever loaded here, so a controller
 * has no video content and playing does nothing but keep its state.
 */
public final class VideoController {

    /** Told about the video's playback; every callback does nothing unless overridden. */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean muted) {
        }
    }

    private VideoLifecycleCallbacks callbacks;
    private boolean muted = true;

    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }

    public boolean isCustomControlsEnabled() {
        return false;
    }

    public boolean isMuted() {
        return muted;
    }

    public void mute(boolean mute) {
        if (muted != mute) {
            muted = mute;
            if (callbacks != null) {
                callbacks.onVideoMute(mute);
            }
        }
    }

    public void play() {
    }

    public void pause() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
