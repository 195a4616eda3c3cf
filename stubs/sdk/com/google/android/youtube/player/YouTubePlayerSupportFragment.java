package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the outside YouTube Android Player API, which is not served here. It holds only the members the app calls: the fragment that hosts a player. The player service is not part of this build, so
 * initializing always fails with SERVICE_MISSING, told to the listener right away.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
