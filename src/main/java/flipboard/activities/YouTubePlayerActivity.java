/*
 * Plays one YouTube video in a player fragment. onCreate reads the video id from the intent and
 * adds the fragment. A successful initialization stores the player, sets fullscreen flags and
 * listeners, and loads the video unless it was restored. Fullscreen changes toggle the toolbar and
 * system UI, and on tablets a two-finger pinch closes the screen. Pause and resume stop and
 * restart only playback the activity itself paused, and finish adds the active viewing time to
 * PageCounter for the section.
 */
package flipboard.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import flipboard.app.R;
import app.ui.ActivityUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.PageCounter;
import flipboard.gui.section.SectionStamp;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipLogger;
import flipboard.util.YouTubeHelper;

/**
 * Activity that plays YouTube videos.
 */
public class YouTubePlayerActivity extends BaseSectionActivity implements
        YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {

    private static FlipLogger log = YouTubeHelper.log;

    // Id of the video to play.
    private String videoId;

    /**
     * Null until onInitializationSuccess and again after onDestroy releases it; each use below
     * checks for null.
     */
    private YouTubePlayer youTubePlayer;

    /**
     * Created in onCreate and added to video_container; onActivityResult reuses it to retry
     * initialization.
     */
    private YouTubePlayerSupportFragment playerFragment;

    // Whether the player is in fullscreen.
    boolean fullscreen = false;

    // On tablets the user can close the video by pinching.
    private double startDistance;
    /**
     * Latest distance in pixels between the first two pointers, updated while at least two are
     * down.
     */
    private double currentDistance;

    /**
     * Kept so that a recoverable error shows one dialog at a time and that dialog can be dismissed
     * after recovery.
     */
    private Dialog errorDialog;

    // Whether onPause paused a playing video, so onResume plays it again.
    private boolean pausedOnPause;

    // Whether usage of the item is logged.
    private boolean logUsage;

    // Toolbar with the item menu.
    private FLToolbar toolbar;

    @Override
    public String getScreenName() {
        return "item_youtube";
    }

    @Override
    public View getRootView() {
        return this.getContentView2().findViewById(R.id.video_container);
    }

    @Override
    public void onNavigatedBack() {
        // No enter animation is used; the activity fades out.
        this.overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Called when the YouTube player could not be initialized.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult errorReason) {
        // Recoverable errors get the player's own dialog with request code 1, which
        // onActivityResult checks before it retries.
        if (errorReason.isUserRecoverableError()) {
            // Skips this when a dialog from an earlier failure is still showing.
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = errorReason.getErrorDialog(this, 1);
                errorDialog.show();
            }
        } else {
            // Other errors only show a toast with the reason put into the error_player string, and
            // nothing retries.
            String errorMessage = String.format(
                    getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pinch to close feature for standard youtube player on tablet.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On phones every event passes straight through.
        if (FlipboardManager.getInstance().isTablet()) {
            final int action = ev.getAction();
            if (ev.getPointerCount() >= 2) {
                float dx = Math.abs(ev.getX(0) - ev.getX(1));
                float dy = Math.abs(ev.getY(0) - ev.getY(1));
                // Euclidean distance: dx 120 and dy 160 give 200.
                currentDistance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            }
            // currentDistance was just computed from this same event, so the start distance is the
            // finger gap at that moment.
            if ((ev.getPointerCount() == 2 && action == 0) || action == 0x105) {
                // first and second finger down
                startDistance = currentDistance;
            }
            if (action == MotionEvent.ACTION_UP || (action & 0x006) == 0x006) {
                // Closes when the fingers end at least a tenth closer than they started: with a
                // start of 220 px, an end distance up to 200 px closes the activity.
                if (startDistance > 0 && currentDistance * 1.1 <= startDistance) {
                    // close activity when pinch
                    finish();
                    return true;
                }
                // Resets after a release that did not close, so the next gesture starts fresh.
                startDistance = 0;
            }
            // Multi-touch events are not dispatched to the views, so the player only receives
            // single-finger input.
            if (ev.getPointerCount() > 1) {
                return false;
            }
            // An IllegalArgumentException during dispatch is logged and the event is reported as
            // unhandled instead of crashing.
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                FlipLogger.MAIN.errorThrowable(e);
                return false;
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Save the playing time info into {@link PageCounter}.
     */
    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // The local copy leaves the field unchanged. For example, 40000 ms stored plus a resume
        // 5000 ms ago gives 45000 ms, and resumeTimeMillis of 0 or less adds nothing.
        long activeTimeMillis = this.activeTimeMillis;
        if (resumeTimeMillis > 0) {
            activeTimeMillis += (System.currentTimeMillis() - resumeTimeMillis);
        }
        // Without a section no stamp is recorded, but the activity still finishes.
        if (section != null) {
            SectionStamp sectionStamp = new SectionStamp(section.getRemoteId(), activeTimeMillis);
            PageCounter.INSTANCE.add(sectionStamp);
        }
        this.setResult(3, resultIntent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the recovery dialog opened in onInitializationFailure.
        if (requestCode == 1) {
            // Retry initialization if user performed a recovery action
            FlipLogger.MAIN.debug("recovery");
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            // Cleared so that a later failure can open a new dialog.
            errorDialog = null;

            if (playerFragment != null) {
                // Initialization is retried with this activity as the listener again.
                playerFragment.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.debug("creating YouTubePlayerActivity");

        Bundle extras = getIntent().getExtras();
        // Finishes when there is neither an item resolved by the base class nor any extras.
        if (feedItem == null && getIntent().getExtras() == null) {
            finish();
            return;
        }

        setBottomSheetEnabled(true);

        setContentView(R.layout.youtube_player);
        // setupToolbar then replaces this with getToolbar().
        toolbar = (FLToolbar) findViewById(R.id.toolbar);
        setupToolbar();

        if (extras != null && extras.containsKey("youtube_video_id")) {
            videoId = extras.getString("youtube_video_id");
        }

        // Drop anything after '?' from the video id
        if (videoId != null) {
            // For example, "abc123?t=30" becomes "abc123", and an id without '?' is kept as it is.
            int idx = videoId.indexOf('?');
            if (idx >= 0) {
                videoId = videoId.substring(0, idx);
            }
        }

        // Carries on if either a video id or a feed item is present.
        if (videoId == null && feedItem == null) {
            finish();
            return;
        }

        if (playerFragment == null) {
            playerFragment = YouTubeHelper.newPlayerFragment(this);
        }

        // Log usage of the item if requested.
        if (extras != null) {
            String fromNav = extras.getString("flipboard_nav_from");
            logUsage = extras.getBoolean("log_usage", false);
            if (logUsage) {
                // Usage tracking starts only when the log_usage extra is true; onDestroy ends it
                // under the same flag.
                DetailActivity.recordUsageStart(feedItem, section, fromNav, null);
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment goes into video_container, the same view that getRootView returns.
        transaction.add(R.id.video_container, playerFragment);
        transaction.commit();

    }

    @Override
    protected void onDestroy() {
        // The player is released before super and set to null, so the later pause and resume
        // checks skip it.
        if (this.youTubePlayer != null) {
            this.youTubePlayer.release();
            youTubePlayer = null;
        }
        // Ends usage with the stored activeTimeMillis field; unlike finish, no time since the last
        // resume is added.
        if (logUsage) {
            DetailActivity.recordUsageEnd(feedItem, section,
                    false, 1, 1,
                    activeTimeMillis, null, null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Player calls can throw IllegalStateException; it is logged so that pausing always
        // reaches super.
        try {
            if (youTubePlayer != null && youTubePlayer.isPlaying()) {
                youTubePlayer.pause();
                // Only a pause made here is undone in onResume, so a video the user paused stays
                // paused.
                pausedOnPause = true;
            }
        } catch (IllegalStateException e) {
            FlipLogger.MAIN.errorThrowable(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (pausedOnPause && youTubePlayer != null) {
                youTubePlayer.play();
            }
        } catch (IllegalStateException e) {
            FlipLogger.MAIN.errorThrowable(e);
        }
        // Reset after every resume, so one automatic pause leads to at most one automatic play.
        pausedOnPause = false;
    }

    /**
     * load the youtube player when initialization is finished successfully.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider arg0, YouTubePlayer player,
                  boolean wasRestored) {
        youTubePlayer = player;
        // With the custom-layout flag the activity handles fullscreen layout in onFullscreen; the
        // next flag makes landscape always fullscreen.
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);

        player.setOnFullscreenListener(this);

        player.setPlaybackEventListener(new YouTubePlaybackListener(this));

        // The video is loaded only on a fresh start, not when the player was restored.
        if (!wasRestored) {
            player.loadVideo(videoId);
        }
    }

    /**
     * Listener for setFullscreen to control actionBar visibility.
     */
    @Override
    public void onFullscreen(boolean isFullScreen) {
        this.fullscreen = isFullScreen;
        // Entering fullscreen hides the toolbar before the system UI; leaving shows the system UI
        // first and then the toolbar.
        if (isFullScreen) {
            hideToolbar();
            ActivityUtils.hideSystemUi(this);
        } else {
            ActivityUtils.showSystemUi(this);
            showToolbar();
        }
    }

    private void setupToolbar() {
        // If getToolbar() returns null, nothing is configured and the hide and show helpers do
        // nothing.
        this.toolbar = getToolbar();
        if (this.toolbar == null) {
            return;
        }

        boolean isTranslucent = !launchedByFlipboard;
        this.toolbar.configure(true, isTranslucent, null);
        Menu menu = this.toolbar.getMenu();

        FeedItem feedItem = this.feedItem;
        if (feedItem != null) {
            // The menu is built for the primary item, with the original feedItem passed along with
            // it.
            FeedItem item = feedItem.getPrimaryItem();
            boolean fromBriefing = this.getIntent().getBooleanExtra("opened_from_briefing", false);
            // The last flag is off when the screen was opened from the briefing or when
            // openedFromSeneca is set.
            this.toolbar.populateFeedItemMenu(section, item, true, true,
                    this.feedItem,
                    "detail",
                    !fromBriefing && !openedFromSeneca);
            // super.onCreateOptionsMenu is called only when a feed item exists.
            super.onCreateOptionsMenu(menu);
        }
    }

    private void hideToolbar() {
        if (this.toolbar != null) {
            this.toolbar.setVisibility(View.GONE);
        }
    }

    private void showToolbar() {
        if (this.toolbar != null) {
            this.toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Because super is not called, fragment state is not saved either, so a recreated activity
     * adds a new player fragment in onCreate.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved.
    }
}
