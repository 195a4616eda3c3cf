package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.Collections;

import app.media.MediaControllerView;
import app.media.PlaybackTrackingListener;
import app.media.ViewabilityTracker;
import flipboard.app.R;
import flipboard.gui.VideoPlayer;
import flipboard.gui.VideoPlayerView;
import flipboard.model.Ad;
import flipboard.model.AdMetricValues;
import flipboard.model.FeedItem;
import flipboard.service.FeedItemCache;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Full-screen native video player for "video_url", with a controller (play/pause, seek bar, time
 * left) that a tap on the video shows and hides. "vast_seek_to" starts the video at that position
 * (ms), and "extra_is_portrait" keeps the screen in portrait. An ad video ("feed_item_id" of a
 * cached ad item, or the metrics of "impressionValues") reports its pauses, resumes, rewinds and
 * playback quartiles, and offers its link. The result hands back the position reached
 * ("vast_seek_to") and the quartiles reported ("video_fired_imp").
 */
public class VideoActivity extends FlipboardActivity {
    /** How often the playback progress is reported while playing, in ms. */
    private static final long PROGRESS_INTERVAL_MS = 500;

    VideoView videoView;
    MediaControllerView mediaController;
    VideoControls videoControls;
    AdMetricValues metricValues;
    /** The ad item played, and its ad, or null. */
    FeedItem adItem;
    Ad ad;
    /** The section the video was opened from, the ad's origin. */
    Section feedItem;
    /** The ad item's VAST XML, holding its tracking and click URLs, or null. */
    String videoInfo;
    PlaybackTrackingListener playbackTracker;
    /** Whether the ad is shown as wallpaper; a full-screen video never is. */
    boolean metricsContext;
    /** The quartiles of the video already reported (start, 25, 50, 75, 100). */
    boolean[] trackingValue;
    int lastPosition;

    private final VideoAudioFocusListener audioFocusListener = new VideoAudioFocusListener(this);
    private final VideoPlayer.BufferingUpdateCallback bufferingCallback = new VideoBufferingListener(this);
    private final VideoPlayerView.DurationCallback durationCallback = new DurationUpdateCallback(this);
    private final VideoPlayerView.TouchEventCallback touchCallback = new TouchPlayPauseCallback(this);
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying() && videoView.getDuration() > 0) {
                durationCallback.onDurationChanged(videoView.getCurrentPosition() * 100 / videoView.getDuration());
            }
            videoView.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("video_url");
        if (url == null) {
            finish();
            return;
        }
        setContentView(R.layout.video_activity);
        lastPosition = getIntent().getIntExtra("vast_seek_to", 0);
        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt("video_position", lastPosition);
        }
        metricValues = (AdMetricValues) getIntent().getSerializableExtra("impressionValues");
        String itemId = getIntent().getStringExtra("feed_item_id");
        adItem = itemId != null ? FeedItemCache.INSTANCE.getCachedItem(itemId) : null;
        if (adItem != null) {
            ad = adItem.getFlintAd();
            videoInfo = adItem.getVAST();
        }
        String sectionId = getIntent().getStringExtra("extra_section_id");
        feedItem = sectionId != null ? FlipboardManager.getInstance().getUser().getSectionById(sectionId) : null;
        trackingValue = getIntent().getBooleanArrayExtra("video_fired_imp");
        if (trackingValue == null) {
            trackingValue = new boolean[5];
        }

        videoView = (VideoView) findViewById(R.id.video_view);
        if (ad != null) {
            playbackTracker = ViewabilityTracker.create(videoView, this,
                    ad.vendor_verification_scripts != null ? ad.vendor_verification_scripts : Collections.emptyList());
        }
        videoControls = new VideoControls(findViewById(R.id.video_loading));
        mediaController = new MediaControllerView(this, new VideoPlayerController(this));
        mediaController.setUpListeners();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        ((ViewGroup) findViewById(R.id.video_container)).addView(mediaController, params);

        View learnMore = findViewById(R.id.video_learn_more);
        if (ad != null) {
            learnMore.setVisibility(View.VISIBLE);
            learnMore.setOnClickListener(new VideoTrackClickListener(this));
        }
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchCallback.onSingleTap();
                }
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer player, int percent) {
                        bufferingCallback.onBufferingUpdate(percent);
                    }
                });
            }
        });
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
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            videoView.seekTo(lastPosition);
            videoView.start();
            videoView.post(progressTick);
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            lastPosition = videoView.getCurrentPosition();
            videoView.removeCallbacks(progressTick);
            new VideoPauseRunnable(this).run();
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        }
        super.onPause();
    }

    /** Shows the paused video's controls, with the play button. */
    void showPauseOverlay() {
        mediaController.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("video_position", lastPosition);
    }

    @Override
    public void finish() {
        if (videoView != null) {
            lastPosition = videoView.getCurrentPosition();
        }
        Intent result = new Intent();
        result.putExtra("vast_seek_to", lastPosition);
        result.putExtra("video_fired_imp", trackingValue);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public String getScreenName() {
        return "video";
    }

    /**
     * The loading indicator over the video, shown until the video is buffered.
     */
    static class VideoControls {
        private final View loading;

        VideoControls(View loading) {
            this.loading = loading;
        }

        void setBuffered(boolean buffered) {
            loading.setVisibility(buffered ? View.GONE : View.VISIBLE);
        }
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
