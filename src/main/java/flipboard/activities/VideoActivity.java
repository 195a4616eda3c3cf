package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import flipboard.app.R;

/**
 * Full-screen native video player for "video_url". "vast_seek_to" starts the video at that
 * position (ms), and "extra_is_portrait" keeps the screen in portrait. The result hands back the
 * position reached ("vast_seek_to") and the impression flags it was given ("video_fired_imp").
 */
public class VideoActivity extends FlipboardActivity {
    private VideoView videoView;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("video_url");
        if (url == null) {
            finish();
            return;
        }
        setContentView(R.layout.video_activity);
        position = getIntent().getIntExtra("vast_seek_to", 0);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("video_position", position);
        }
        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new CompletionListener(this));
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    protected void applyOrientation() {
        if (getIntent().getBooleanExtra("extra_is_portrait", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.applyOrientation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("video_position", position);
    }

    @Override
    public void finish() {
        if (videoView != null) {
            position = videoView.getCurrentPosition();
        }
        Intent result = new Intent();
        result.putExtra("vast_seek_to", position);
        result.putExtra("video_fired_imp", getIntent().getBooleanArrayExtra("video_fired_imp"));
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public String getScreenName() {
        return "video";
    }

    /**
     * The screen closes when the video has played to its end.
     */
    static class CompletionListener implements MediaPlayer.OnCompletionListener {
        final VideoActivity activity;

        CompletionListener(VideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            activity.finish();
        }
    }
}
