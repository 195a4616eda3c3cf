package flipboard.activities;

import android.widget.VideoView;

/**
 * Pauses the video if it is playing and shows the paused state.
 */
class VideoPauseRunnable implements Runnable {

	final VideoActivity activity;

	VideoPauseRunnable(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Nothing happens when there is no video view or it is not playing, so the overlay appears
		// only when playback is paused here.
		VideoView videoView = this.activity.videoView;
		if (videoView != null && videoView.isPlaying()) {
			this.activity.videoView.pause();
			this.activity.showPauseOverlay();
		}
	}
}
