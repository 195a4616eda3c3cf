/*
 * Serves as the common base for the app's screens: it tracks lifecycle state and relays it to Rx
 * streams, routes back presses, swipe gestures and D-pad keys, and runs progress dialogs,
 * permission requests, activity results and the bug report flow. Lifecycle callbacks set the
 * started and resumed flags and push ActivityEvent values into a BehaviorSubject, which
 * lifecycle() and LifecycleProvider expose so streams can end with the activity. A static set of
 * live instances, filled in onCreate and emptied in onDestroy, lets finishOtherInstances and
 * forEachActivity reach other screens. Permission results pass from onRequestPermissionsResult
 * through a field into a shared subject in onResumeFragments, where requestPermission's streams
 * pick them up. A bug report goes from a volume-down double press through a screenshot, a report
 * dialog and an upload under a progress dialog to a share dialog.
 */
package flipboard.activities;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.mattprecious.telescope.TelescopeLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import flipboard.app.R;
import app.experiments.FeatureFlags;
import app.json.GsonHelper;
import app.ui.ActivityUtils;
import app.ui.MapUtils;
import app.ui.events.LifecycleBinder;
import app.ui.events.LifecycleSource;
import flipboard.toolbox.rx.ObserverAdapter;
import app.usage.AppUsageManager;
import flipboard.app.CoreInitializer;
import flipboard.app.LocaleHelper;
import flipboard.app.screenshot.OverlayController;
import flipboard.app.screenshot.Screenshot;
import flipboard.app.screenshot.ScreenshotPool;
import flipboard.flip.FlipUtil;
import flipboard.flip.FlipView;
import flipboard.gui.MessageHelper;
import flipboard.gui.SheetViewTransformer;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.LoadingDialog;
import flipboard.gui.section.Group;
import flipboard.gui.section.ShareLauncher;
import flipboard.home.TabletTocActivity;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.AppConfig;
import flipboard.service.FlipboardManager;
import flipboard.service.JiraClient;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityAction;
import flipboard.util.CrashReporter;
import flipboard.util.CustomTabsHelper;
import flipboard.util.FlipLogger;
import flipboard.util.FlipboardUtils;
import flipboard.util.SwipeGestureTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base activity: tracks lifecycle state, back handling, progress dialogs, permission requests and bug reports.
 */
public abstract class FlipboardActivity extends AppCompatActivity implements LifecycleSource {
    /**
     * Static, so every subscriber sees each map published by any activity, and the filter in
     * requestPermission picks out the key it wants. toSerialized lets onNext be called from more
     * than one thread without breaking the stream's contract.
     */
    static final Subject<Map<String, Boolean>> permissionResultsSubject = PublishSubject.<Map<String, Boolean>>create().toSerialized();

    /**
     * Stored per request code by startActivityWithListener. onActivityResult calls it once and
     * drops it when a result with that code comes back.
     */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static final FlipLogger usageLog = FlipLogger.getLogger("usage");
    public static final FlipLogger activityLog = FlipLogger.getLogger("activities");

    public static String EXTRA_WIDGET_TYPE = "extra_widget_type";
    public static String EXTRA_WIDGET_TAP_TYPE = "extra_widget_tap_type";

    /**
     * Set when a screen is launched through this class's start methods and cleared in onResume.
     * While it is set, dispatchTouchEvent returns false for every touch, so touches made while the
     * next screen comes up are not delivered.
     */
    protected boolean startingActivity;
    /**
     * Read from the launched_by_flipboard_activity extra in onCreate. The start methods here add
     * that extra to outgoing intents, so a screen opened from another of these activities sees
     * true, and navigateBack then uses plain back.
     */
    public boolean launchedByFlipboard;
    /**
     * Read from the opened_from_seneca extra, and has the same effect as launchedByFlipboard in
     * navigateBack.
     */
    protected boolean openedFromSeneca;
    /**
     * Also gates the swipe-back gesture in dispatchTouchEvent and is passed to each
     * SwipeGestureTracker. setAutoRotateEnabled and restoreAutoRotate save and bring back its
     * value around bottom sheets.
     */
    protected boolean autoRotate = true;
    /**
     * Screens that style their own window (e.g. sheets sliding over the previous screen) set this
     * to false, and the fullscreen preference is then not applied to them.
     */
    protected boolean usesDefaultWindowStyle = true;
    public final FlipboardManager flipboardManager = FlipboardManager.getInstance();
    public final SharedPreferences preferences = flipboardManager.getSharedPreferences();
    /**
     * Holds the live instances of every subclass, added in onCreate and removed in onDestroy.
     * Single calls are synchronized by the wrapper, but iteration must hold the set's own lock, as
     * finishOtherInstances and forEachActivity do.
     */
    private static final Set<FlipboardActivity> activeActivities = Collections.synchronizedSet(new HashSet<FlipboardActivity>());
    /**
     * Holds the receivers registered through registerActionReceiver, all of which are unregistered
     * in onDestroy.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    /**
     * Records whether applyFullscreen set FLAG_FULLSCREEN, so the window flags change only when
     * the preference and the current state differ.
     */
    private boolean fullscreenActive;
    /**
     * Made anew on each ACTION_DOWN and cleared on an ACTION_UP with no swipe detected. It holds
     * the swipe state of the gesture in progress.
     */
    protected SwipeGestureTracker touchTracker;
    CustomTabsSession callbacks;
    boolean finishing;
    /**
     * True from onCreate or onResumeFragments until onPause. dismissProgressDialog only touches
     * the fragment while it is true.
     */
    boolean started;
    /**
     * True between onResume and onPause. onBackPressed ignores presses while it is false.
     */
    boolean resumed;
    /**
     * Marks the latest onResume. onPause adds the time since then to activeTimeMillis, which is
     * saved with the instance state so the total survives recreation. Example: resumed at 10,000
     * ms and paused at 13,500 ms adds 3,500 ms.
     */
    long resumeTimeMillis;
    protected long activeTimeMillis;
    public BottomSheetLayout bottomSheet;
    /**
     * The single progress dialog of this activity; showProgressDialog reuses it instead of making
     * a second one.
     */
    LoadingDialog progressFragment;
    /**
     * The runnable posted by showProgressDialog, kept so that dismissProgressDialog can take it
     * off the queue if it has not run yet.
     */
    private Runnable dismissProgressRunnable;
    public OnCustomTabClosedListener customTabClosedListener;
    private boolean bottomSheetEnabled;
    private CustomTabsServiceConnection serviceConnection;
    private OverlayController overlayController;
    private FlipView flipView;
    private MessageHelper toaster;
    /**
     * Created in onCreate. It holds the saved auto-rotate state and the result listener map, and
     * because it is a ViewModel both outlive a configuration change.
     */
    private FlipboardViewModel viewModel;
    /**
     * The latest grant map from onRequestPermissionsResult, waiting to be published in
     * onResumeFragments.
     */
    private ArrayMap<String, Boolean> permissionResults;
    private long volumeUpTime;
    /**
     * Time of the previous first volume-down press, which onKeyDown uses to spot a double press.
     */
    private long lastVolumeDownTime;
    /**
     * Time of the last D-pad flip, on the elapsedRealtime clock, used to throttle repeated flips.
     */
    private long lastKeyNavTime = 0L;
    private boolean gestureHandlingEnabled = true;

    /**
     * Static, so all activities share it. It is set on every pause and every resume, which lets
     * onResume measure the gap since any screen of the app last paused or resumed when deciding
     * whether to renew the usage session.
     */
    private static long lastPauseTime;

    /**
     * A BehaviorSubject, so a new subscriber to lifecycle() first receives the latest event and
     * then the later ones.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private final LifecycleProvider lifecycleProvider = new LifecycleProvider();

    /**
     * Called from onDestroy. Clearing the list keeps a second call from unregistering the same
     * receivers again, which the platform would reject with an exception.
     */
    private void unregisterReceivers() {
        for (BroadcastReceiver receiver : receivers) {
            unregisterReceiver(receiver);
        }
        receivers.clear();
    }

    /**
     * Opens the root screen (HomeCarouselActivity or TabletTocActivity) and finishes this activity.
     */
    private void openScreen(String navFrom) {
        startActivityAndFinish(createRootIntent(navFrom));
    }

    /**
     * Creates the helper lazily and reuses it. On each later call reset() runs on it before it is
     * returned.
     */
    public MessageHelper getToaster() {
        if (toaster != null) {
            toaster.reset();
        } else {
            toaster = new MessageHelper(this);
        }
        return toaster;
    }

    public View getRootView() {
        return getContentView2();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * True while the activity is started and not finishing, so it can still show dialogs and
     * messages.
     */
    public boolean isActive() {
        return started && !isFinishing();
    }

    /**
     * Same as {@link #isActive()}.
     */
    public boolean isRunning() {
        return isActive();
    }

    /**
     * Returns the flag, not whether a sheet exists; bottomSheet is only built once setContentView
     * runs with the flag on.
     */
    public boolean hasBottomSheet() {
        return bottomSheetEnabled;
    }

    /**
     * Turns the activity's swipe gesture (swipe to go back) off, e.g. while a horizontal list in a
     * page is being touched; {@link #resetGestureHandling()} turns it on again.
     */
    public void setGestureHandlingEnabled(boolean enabled) {
        gestureHandlingEnabled = enabled;
    }

    public void resetGestureHandling() {
        gestureHandlingEnabled = true;
    }

    /**
     * Depending on whether or not this was opened from Flipboard, navigates back into the Flipboard app or
     * treats the back button as though it were pressed.
     */
    public void navigateBack() {
        if (launchedByFlipboard || openedFromSeneca) {
            onBackPressed();
        } else {
            // This screen was not opened by another of these activities, so instead of plain back
            // it opens the root screen, passing this screen's name as the flipboard_nav_from
            // extra, and finishes.
            openScreen(getScreenName());
        }
    }

    protected void closeActivity() {
        finish();
    }


    /**
     * Handles a back gesture; subclasses may override. Returns true if it was handled.
     */
    public boolean handleBackKey() {
        // Called from dispatchTouchEvent when a back swipe is detected. Returning false lets the
        // gesture continue on to the views.
        navigateBack();
        return true;
    }

    public ProgressDialogParams createProgressParams() {
        return new ProgressDialogParams();
    }

    /**
     * Builder for a progress dialog whose defaults are the loading message, no delay, cancelable
     * and blocking. show() hands it to showProgressDialog, while asTransformer and its two aliases
     * wrap it in a ProgressTransformer for an Rx chain. As an inner class, each instance is tied
     * to the activity that made it, and getString reads that activity's resources when it is
     * constructed.
     */
    public class ProgressDialogParams {
        final FlipboardActivity activity = FlipboardActivity.this;
        String message = getString(R.string.loading);
        boolean delayed = false;
        boolean cancelable = true;
        boolean blocking = true;

        ProgressDialogParams() {
        }

        public LoadingDialog show() {
            return showProgressDialog(this);
        }

        public ProgressDialogParams setMessage(int resId) {
            return setMessage(getString(resId));
        }

        public ProgressDialogParams setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialogParams setDelayed(boolean delayed) {
            this.delayed = delayed;
            return this;
        }

        public ProgressDialogParams setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialogParams setBlocking(boolean blocking) {
            this.blocking = blocking;
            return this;
        }

        public <T> ObservableTransformer<T, T> asTransformer() {
            return new ProgressTransformer(this);
        }

        public ProgressDialogParams setMessageId(int resId) {
            return setMessage(resId);
        }

        public <T> ObservableTransformer<T, T> toTransformer() {
            return asTransformer();
        }

        public <T> ObservableTransformer<T, T> createTransformer() {
            return asTransformer();
        }
    }

    public ProgressDialogParams createProgressDialogParams() {
        return createProgressParams();
    }

    /**
     * Undoes setAutoRotateEnabled. If a value was saved (ready flag set), autoRotate goes back to
     * it and the flag clears, so a second call does nothing until a value is saved again. Example:
     * with autoRotate true, setAutoRotateEnabled(false) saves true, and this call sets it back to
     * true.
     */
    public void restoreAutoRotate() {
        if (viewModel.isReady()) {
            autoRotate = viewModel.isLoaded();
            viewModel.setReady(false);
        }
    }

    /**
     * Makes the window flag follow the "fullscreen" preference, which defaults to false. onResume
     * calls this for screens using the default window style, so a change made on another screen
     * takes effect when this one resumes.
     */
    protected void applyFullscreen() {
        if (preferences.getBoolean("fullscreen", false)) {
            if (!fullscreenActive) {
                fullscreenActive = true;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if (fullscreenActive) {
                fullscreenActive = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Called on every resume. SCREEN_ORIENTATION_USER follows the user's rotation setting;
     * otherwise portrait is forced. The override of setRequestedOrientation below reports any
     * failure instead of throwing.
     */
    protected void applyOrientation() {
        if (FlipboardManager.getInstance().isRotationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // preferences is already set here because field initializers run in the constructor,
        // before the system calls attachBaseContext. attachBaseContext runs before onCreate, so
        // everything loaded later goes through the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, preferences));
    }

    /**
     * Saves the current autoRotate only on the first call after a restore, so nested calls keep
     * the value from before the first change. It then sets the new value.
     */
    public void setAutoRotateEnabled(boolean enabled) {
        if (!viewModel.isReady()) {
            viewModel.setLoaded(autoRotate);
            viewModel.setReady(true);
        }
        autoRotate = enabled;
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        // hide() keeps callers from casting the stream back to the subject and emitting events
        // into it.
        return lifecycleSubject.hide();
    }

    /**
     * Binds streams to this activity's lifecycle: they complete when the activity goes down.
     */
    public class LifecycleProvider {
        public <T> ObservableTransformer<T, T> bindTransformer() {
            // bindActivity picks the end from the latest event: a stream bound after RESUME ends
            // at PAUSE, after START at STOP, and after CREATE at DESTROY.
            return RxLifecycleAndroid.bindActivity(lifecycle());
        }
    }

    public LifecycleProvider getLifecycleProvider() {
        return lifecycleProvider;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // Throttle arrow-key flips while a key is held down
        if (event.getAction() == KeyEvent.ACTION_UP && flipView != null) {
            boolean vertical = flipView.getOrientation() == FlipView.Orientation.VERTICAL;
            // Flips happen on key-up only. Arrows along the flip axis turn pages; arrows across it
            // fall through to super. An up event with a repeat count above zero within 800 ms of
            // the last flip is consumed without flipping. Example: with the last flip at 5,000 ms,
            // a repeated up at 5,600 ms gives tspan 600, so there is no flip but the key is still
            // consumed.
            long tspan = SystemClock.elapsedRealtime() - lastKeyNavTime;
            boolean longPress = event.getRepeatCount() > 0 && tspan < 800;

            if ((code == KeyEvent.KEYCODE_DPAD_RIGHT && !vertical) || (code == KeyEvent.KEYCODE_DPAD_DOWN && vertical)) {
                if (!longPress) {
                    flipView.goToNextPage();
                    lastKeyNavTime = SystemClock.elapsedRealtime();
                }
                // Returns true even when throttled, so the key does not also reach the focused
                // view.
                return true;
            } else if ((code == KeyEvent.KEYCODE_DPAD_LEFT && !vertical) || (code == KeyEvent.KEYCODE_DPAD_UP && vertical)) {
                if (!longPress) {
                    flipView.goToPreviousPage();
                    lastKeyNavTime = SystemClock.elapsedRealtime();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handledTouch = false;

        // ACTION_MASK strips the pointer index bits so that multi-touch variants match. This
        // bookkeeping runs before the startingActivity check, so the tracker stays current even
        // while touches are swallowed.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchTracker = new SwipeGestureTracker(ev, FlipboardManager.getInstance().shouldUseLandscape(), autoRotate);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchTracker != null) {
                    touchTracker.pointerCount = ev.getPointerCount();
                }
                break;
        }

        if (startingActivity) {
            // Swallow touches while another activity is being started.
            return false;
        }

        // Skip swipe tracking for non-finger input with more than the primary button pressed, and
        // while a page has turned gesture handling off.
        if (gestureHandlingEnabled && (ev.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER || ev.getButtonState() <= 1)) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    if (touchTracker != null) {
                        // Once a swipe is detected, the remaining moves and the up are consumed
                        // and never reach the views below.
                        if (touchTracker.swipeDetected) {
                            return true;
                        } else {
                            // A swipe counts as back only while autoRotate is true. If
                            // handleBackKey declines, swipeDetected is reset so later moves are
                            // tested again.
                            boolean swipe = touchTracker.detectSwipe(ev);
                            if (swipe && autoRotate) {
                                handledTouch = handleBackKey();
                                // Cancel gesture if it's handled, so the activity gets only one custom gesture and not multiple
                                if (handledTouch) {
                                    // A copy of this event sent as ACTION_CANCEL tells the views
                                    // that already received this gesture to drop it.
                                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                                    super.dispatchTouchEvent(cancelEvent);
                                    return true;
                                } else {
                                    touchTracker.swipeDetected = false;
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchTracker != null && touchTracker.swipeDetected) {
                        return true;
                    } else {
                        // No swipe happened, so the tracker is dropped and the next ACTION_DOWN
                        // makes a new one.
                        touchTracker = null;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // finishing is set before the UI-thread check, and the check is skipped while verbose
        // logging is on.
        finishing = true;
        if (!FlipboardManager.verboseLogging) {
            FlipboardUtils.assertUiThread("finish");
        }
        super.finish();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Set again here because onPause clears it. The confirmedEmailAddress extra is handled
        // here, where fragment transactions are allowed; then the pending permission map is
        // published, and onActivityReady runs last.
        started = true;
        String confirmedEmailAddress = getIntent().getStringExtra("confirmedEmailAddress");
        if (confirmedEmailAddress != null) {
            // Only show the dialog once in this lifetime
            getIntent().removeExtra("confirmedEmailAddress");
            // A blank address still has its extra removed above, but shows nothing.
            if (!MapUtils.isBlank(confirmedEmailAddress)) {
                String message = String.format(getString(R.string.confirm_email_follow_up_completion_alert_message), confirmedEmailAddress);
                AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                alertDialogFragment.setTitle(R.string.confirm_email_follow_up_completion_alert_title);
                alertDialogFragment.setMessage(message);
                alertDialogFragment.setDialogListener(new EmailConfirmedDialogListener(this));
                alertDialogFragment.show(getSupportFragmentManager(), "thanks_dialog");

                UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert);
                event.set(UsageEvent.CommonEventData.type, "email_confirmed");
                event.submit();

                Account account = FlipboardManager.getInstance().getUser().getAccount("flipboard");
                // The profile is marked confirmed and state is flushed only when the address
                // equals the "flipboard" account's email. Otherwise only the dialog and the usage
                // event happen.
                if (account != null && confirmedEmailAddress.equals(account.getEmail())) {
                    account.getProfile().setConfirmedEmail(true);
                    FlipboardManager.getInstance().flushState();
                }
            }
        }
        // Publishing here rather than in onRequestPermissionsResult means subscribers get results
        // once the activity has resumed. The field is cleared so each map is sent only once.
        if (permissionResults != null) {
            permissionResultsSubject.onNext(permissionResults);
            permissionResults = null;
        }
        onActivityReady();
    }

    /**
     * Called at the end of onResumeFragments(), once the activity and its fragments are resumed, so
     * dialogs and fragment transactions are safe. Subclasses run deferred work here.
     */
    protected void onActivityReady() {
    }

    public void dismissProgressDialog() {
        FlipboardUtils.assertUiThread("FlipboardActivity:dismissProgressDialog");
        // The pending runnable is removed first, so it cannot run after this dismiss.
        if (dismissProgressRunnable != null) {
            flipboardManager.removeCallbacks(dismissProgressRunnable);
            dismissProgressRunnable = null;
        }

        // While not started, the fragment reference is kept and nothing is dismissed.
        // executePendingTransactions runs queued fragment transactions, such as a queued show,
        // before dismiss.
        if (progressFragment != null && started) {
            getSupportFragmentManager().executePendingTransactions();
            progressFragment.dismiss();
            progressFragment = null;
        }
    }

    /**
     * Recreates this screen as a new instance of the same class. State from onSaveInstanceState
     * goes into the intent extras along with extra_restarted, which onStart spots and feeds to
     * onRestoreInstanceState. overridePendingTransition(0, 0) is called after finish and again
     * after startActivity to suppress both the closing and the opening animation.
     */
    protected void restartActivity() {
        Intent intent = new Intent(this, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        bundle.putBoolean("extra_restarted", true);
        intent.putExtras(bundle);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        activityLog.log("onActivityResult %s, %s, %s %s", requestCode, resultCode, intent, getClass());
        super.onActivityResult(requestCode, resultCode, intent);

        // Listeners are one-shot: remove takes the listener for this code out of the map, so a
        // second result with the same code finds none. Codes without a listener go only to super.
        if (viewModel.getActivityResultListeners() != null) {
            ActivityResultListener listener = viewModel.getActivityResultListeners().remove(requestCode);
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Kept in registration order. onBackPressed walks a reversed copy, so the latest listener gets
     * the first chance, and listeners may add or remove themselves while being called.
     */
    private List<OnBackPressedListener> backPressedListeners = new ArrayList<>();

    public interface OnBackPressedListener {
        boolean handleBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!resumed) {
            return;
        }
        boolean handled = false;
        ActivityUtils.hideSoftKeyboard(this);
        ArrayList<OnBackPressedListener> listeners = new ArrayList<OnBackPressedListener>(backPressedListeners);
        Collections.reverse(listeners);
        for (OnBackPressedListener listener : listeners) {
            handled = listener.handleBackPressed();
            if (handled) {
                break;
            }
        }

        // Next comes a showing bottom sheet: an expanded sheet drops to its peek state and any
        // other sheet is dismissed. Either way the press is used up.
        if (!handled) {
            if (bottomSheet != null && bottomSheet.isSheetShowing()) {
                if (bottomSheet.getState() == BottomSheetLayout.State.EXPANDED) {
                    bottomSheet.peekSheet();
                } else {
                    bottomSheet.dismissSheet();
                }
                handled = true;
            }
        }

        if (!handled) {
            // onNavigatedBack runs after the default back handling, for subclasses to hook into.
            super.onBackPressed();
            onNavigatedBack();
        }
    }

    public void onNavigatedBack() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreInitializer.initialize(this);
        viewModel = createViewModel();

        launchedByFlipboard = getIntent().getBooleanExtra("launched_by_flipboard_activity", false);
        openedFromSeneca = getIntent().getBooleanExtra("opened_from_seneca", false);
        // The instance stays in activeActivities until onDestroy. The QUIT receiver is tracked in
        // receivers, so unregisterReceivers drops it there.
        activeActivities.add(this);
        registerActionReceiver("flipboard.app.QUIT", new QuitBroadcastReceiver(this));
        activityLog.log("activity create: %s", getClass().getName());
        activityLog.log("Device screen type: %s", getString(R.string.debug_screen_type));

        lifecycleSubject.onNext(ActivityEvent.CREATE);

        // Set here so isActive() is already true during creation, before onResumeFragments first
        // runs.
        started = true;

        // Binds to the Custom Tabs service only when sharing uses custom tabs and a supporting
        // package is found. The connection is kept so onDestroy can unbind it.
        if (ShareLauncher.INSTANCE.shouldUseCustomTabs()) {
            String packageName = CustomTabsHelper.getCustomTabPackage(this);
            if (packageName != null) {
                serviceConnection = new CustomTabsConnection(this);
                CustomTabsClient.bindCustomTabsService(this, packageName, serviceConnection);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getToolbar returns null when the layout has no view with the toolbar id, so the menu is
        // then built without icon updates.
        FLToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.updateMenuIcons();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.dismissPopupMenus();
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    protected void onDestroy() {
        activeActivities.remove(this);
        // activateRemoteConfig is called only when this was the last live instance.
        if (activeActivities.isEmpty()) {
            FeatureFlags.activateRemoteConfig();
        }

        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        if (overlayController != null) {
            overlayController.destroy();
            overlayController = null;
        }
        // Removes any pending progress runnable so it cannot run after destroy.
        dismissProgressDialog();
        // A throw from super.onDestroy is logged as a warning and the call is tried once more. A
        // second failure is logged as an error, so the cleanup below still runs.
        try {
            super.onDestroy();
        } catch (Exception e ) {
            activityLog.warnThrowable(e);
            try {
                super.onDestroy();
            } catch (Exception e2) {
                FlipLogger.MAIN.errorThrowable(e2);
            }
        }
        activityLog.log("activity destroy: %s, %,dms", getClass().getName(), activeTimeMillis);
        unregisterReceivers();
        // Unbinding only happens when onCreate bound the Custom Tabs service; nulling the field
        // afterwards keeps the connection from being unbound twice.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        serviceConnection = null;
    }

    /**
     * A quick double press of volume down opens the bug report dialog when bug reporting is enabled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            long previousVolumeUpTime = volumeUpTime;
            volumeUpTime = currentTime;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            // Held keys (repeat count above zero) are ignored. The double press is measured from
            // the previous first press: presses 250 ms apart open the report (250 < 300), while
            // presses 400 ms apart only move lastVolumeDownTime. Returning true keeps the second
            // press from changing the volume.
            if (currentTime - lastVolumeDownTime < 300L &&
                    FlipboardManager.getInstance().isBugReportingEnabled()) {
                sendBugReport(getSection(), getFeedItems(), getGroups());
                return true;
            }
            lastVolumeDownTime = currentTime;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only show the dialog once in this lifetime
        String confirmedEmailAddress = intent.getStringExtra("confirmedEmailAddress");
        if (confirmedEmailAddress != null) {
            // The value is copied into the current intent because onResumeFragments() reads getIntent(), not the
            // new intent.
            getIntent().putExtra("confirmedEmailAddress", confirmedEmailAddress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Set first so onResume of any screen can measure the gap since this pause.
        lastPauseTime = System.currentTimeMillis();
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        if (overlayController != null) {
            overlayController.pause();
        }
        super.onPause();
        resumed = false;
        // started is cleared on pause, not on stop. It is set again in onResumeFragments() and onCreate().
        started = false;

        // resumed has just been cleared, so the content view is marked inactive.
        FlipUtil.setActive(getContentView2(), resumed);

        // Adds this resumed stretch to the running total logged in onDestroy and saved in
        // onSaveInstanceState.
        long duration = System.currentTimeMillis() - resumeTimeMillis;
        activityLog.log("activity pause: %s, %,dms", getClass().getName(), duration);
        activeTimeMillis += duration;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Builds a map from each requested permission to whether it was granted, for example
        // {CAMERA: true}. The loop reads grantResults at each index of permissions, so the two
        // arrays are expected to match in length.
        ArrayMap<String, Boolean> results = new ArrayMap<>(permissions.length);

        for (int i = 0; i < permissions.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        // Results are only stored here and published from onResumeFragments(). If a second result arrives before
        // onResumeFragments() runs, it overwrites the first.
        permissionResults = results;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Adds rather than sets, and a missing key adds 0. The restore call in onStart for
        // restarted screens goes through here too.
        activeTimeMillis += savedInstanceState.getLong("state_active_time", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        flipboardManager.onActivityResumed(this);
        lifecycleSubject.onNext(ActivityEvent.RESUME);

        // Refresh session id if the interval has elapsed
        if (lastPauseTime != 0
                && ((System.currentTimeMillis() - lastPauseTime) > AppConfig.get().getUsageSessionRefreshInterval())) {
            if (usageLog.isEnabled()) {
                usageLog.log("Renewing usage sessionId");
            }
            AppUsageManager.instance.refreshSessionId();
        }
        lastPauseTime = System.currentTimeMillis();

        if (overlayController != null) {
            overlayController.resume();
        }
        // Cleared here so touches work again once this screen is back in front.
        startingActivity = false;
        activityLog.log("activity resume: %s", getClass().getName());
        resumed = true;

        FlipUtil.setActive(getContentView2(), true);
        applyOrientation();
        resumeTimeMillis = System.currentTimeMillis();
        if (usesDefaultWindowStyle) {
            applyFullscreen();
        }

        // Crash info records the screen name, or "unnamed" when a subclass returns null, both as
        // the last screen entered and as a new breadcrumb.
        String screenName = getScreenName();
        if (screenName == null) {
            screenName = "unnamed";
        }
        FlipboardManager.getInstance().getCrashInfo().lastEnteredScreen = screenName;
        FlipboardManager.getInstance().getCrashInfo().breadcrumbs.add(screenName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A throw from super is reported as a crash and not rethrown, so the active time is still
        // stored.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            CrashReporter.reportCrash(e, null);
        }
        outState.putLong("state_active_time", activeTimeMillis);
    }

    @Override
    protected void onStart() {
        FlipboardManager.getInstance().onActivityStarted(this);
        activityLog.log("activity start: %s", getClass().getName());
        // A restarted screen's saved state arrives in the intent extras rather than a saved
        // bundle, so it is restored here, before super.onStart. Only the extra_restarted key is
        // removed, which stops a later start from restoring the same state again.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("extra_restarted")) {
            onRestoreInstanceState(extras);
            getIntent().removeExtra("extra_restarted");
        }

        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
        FlipboardManager.getInstance().applyFontScale();
    }

    @Override
    protected void onStop() {
        flipboardManager.onActivityDestroyed(this);
        lifecycleSubject.onNext(ActivityEvent.STOP);
        // Uses the same log-and-retry-once handling as onDestroy.
        try {
            super.onStop();
        } catch (Exception e ) {
            activityLog.warnThrowable(e);
            try {
                super.onStop();
            } catch (Exception e2) {
                FlipLogger.MAIN.errorThrowable(e2);
            }
        }
        activityLog.log("activity stop: %s", getClass().getName());
    }

    /**
     * Returns the root view of the activity
     */
    public View getContentView2() {
        // With a bottom sheet the sheet wraps the screen's view, so the screen's own view is the
        // sheet's content.
        if (hasBottomSheet()) {
            return bottomSheet.getContentView();
        } else {
            return findViewById(android.R.id.content);
        }
    }

    public BottomSheetLayout getBottomSheetLayout() {
        return bottomSheet;
    }

    /**
     * Called when a bottom sheet opened with auto-rotate turned off is dismissed; restores the
     * auto-rotate value saved by setAutoRotateEnabled().
     */
    public void onBottomSheetDismissed() {
        restoreAutoRotate();
    }

    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    public FragmentManager dialogManager() {
        return getSupportFragmentManager();
    }

    /**
     * False when the user turned animations off in the system settings.
     */
    public boolean getAnimationsEnabled() {
        // ANIMATOR_DURATION_SCALE defaults to 1 when unset, and any nonzero scale, such as 0.5,
        // counts as enabled.
        return Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /**
     * Captures the activity's content. The caller hands the screenshot back to
     * ScreenshotPool.recycle() when done with it; null if it could not be taken.
     */
    public Screenshot takeScreenshot() {
        return ScreenshotPool.getInstance(this, ContextCompat.getColor(this, R.color.background_light))
                .capture(getContentView2());
    }

    public void setTranslucentStatusBar(boolean translucent) {
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Finishes every other live activity of the same class as {@code activity} that shows the
     * section {@code sectionId} (its "extra_section_id" extra).
     */
    public static void finishOtherInstances(FlipboardActivity activity, String sectionId) {
        // Matches are gathered under the set's lock and finished after it is released, so finish()
        // is never called while the lock is held. A null sectionId matches nothing.
        List<FlipboardActivity> others = new ArrayList<>();
        synchronized (activeActivities) {
            for (FlipboardActivity other : activeActivities) {
                if (other != activity && other.getClass() == activity.getClass() && sectionId != null
                        && sectionId.equals(other.getIntent().getStringExtra("extra_section_id"))) {
                    others.add(other);
                }
            }
        }
        for (FlipboardActivity other : others) {
            other.finish();
        }
    }

    /**
     * Same as {@link #getContentView2()}.
     */
    public View getContentView() {
        return getContentView2();
    }

    public CustomTabsSession getCallbacks() {
        return callbacks;
    }

    public FLToolbar getToolbar() {
        return (FLToolbar) findViewById(R.id.toolbar);
    }

    /**
     * Makes the screen's toolbar its action bar; a null toolbar is ignored.
     */
    public void setupToolbar(FLToolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Used as the nav-from value in navigateBack and as the crash breadcrumb in onResume, where
     * null becomes "unnamed".
     */
    public abstract String getScreenName();

    /**
     * This and the getters below are hooks that subclasses override to feed bug reports. With the
     * defaults, showReportIssueDialog and uploadIssue get no section, items, groups or AML url.
     */
    protected String getSectionTitle() {
        return null;
    }

    protected String getAmlUrl() {
        return null;
    }

    public Screenshot getRenderer() {
        return null;
    }

    public Section getSection() {
        return null;
    }

    public List<Group> getGroups() {
        return null;
    }

    public List<FeedItem> getFeedItems() {
        return null;
    }

    @Override
    public void setContentView(int layoutResID) {
        // With the bottom sheet on, the layout is inflated without a parent and passed to
        // setContentView(View), which wraps it. Because the parent is null, the layout params of
        // the XML root are not applied.
        if (!bottomSheetEnabled) {
            super.setContentView(layoutResID);
        } else {
            setContentView(getLayoutInflater().inflate(layoutResID, null));
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Only an FLToolbar with home enabled gets the navigation click listener; a plain Toolbar
        // is set up by super alone.
        if (toolbar instanceof FLToolbar) {
            FLToolbar flToolbar = (FLToolbar) toolbar;
            if (flToolbar.isHomeEnabled()) {
                flToolbar.setNavigationOnClickListener(new ToolbarNavigationClickListener(this));
            }
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            super.setRequestedOrientation(requestedOrientation);
        } catch (Exception e) {
            // A throw from the platform is reported together with the requested value instead of
            // crashing the screen.
            CrashReporter.reportCrash(e, "Orientation: " + requestedOrientation);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Search requests are disabled.
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        // An intent that cannot be resolved shows an error instead of being launched. The
        // launched-by extra is added only when missing, so a caller can set it to false to make
        // the next screen act as if it was opened from outside.
        if (ActivityUtils.canResolve(this, intent)) {
            startingActivity = true;
            if (!intent.hasExtra("launched_by_flipboard_activity")) {
                intent.putExtra("launched_by_flipboard_activity", true);
            }
            super.startActivity(intent);
        } else {
            MessageHelper.showError(this, getString(R.string.activity_to_resolve_intent_not_found));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Routed through startActivityWithListener so the resolve check and the startingActivity
        // flag apply here too; with no listener, nothing is stored for the result.
        startActivityWithListener(intent, requestCode, null);
    }

    protected FlipboardViewModel createViewModel() {
        // ViewModelProviders returns the same instance across configuration changes of this
        // activity. Subclasses may override this to supply their own model.
        return ViewModelProviders.of(this).get(FlipboardViewModel.class);
    }

    public void addOnBackPressedListener(OnBackPressedListener listener) {
        FlipboardUtils.assertUiThread("FlipboardActivity:registerOnBackPressedListener");
        // Adding a listener that is already registered does nothing, so it is never called twice
        // for one press.
        if (!backPressedListeners.contains(listener)) {
            backPressedListeners.add(listener);
        }
    }

    /**
     * Takes effect only if called before setContentView, since the sheet wrapping happens there.
     */
    public void setBottomSheetEnabled(boolean enabled) {
        bottomSheetEnabled = enabled;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Adds the launched-by extra if it is missing. This path has no resolve check and stores
        // no listener.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    public void startActivityAndFinish(Intent intent) {
        // The custom transition is set between starting and finishing so that it applies to this
        // switch.
        startActivity(intent);
        overridePendingTransition(R.anim.stack_pop, R.anim.slide_out_to_end);
        finish();
    }

    @Override
    public void setContentView(View view) {
        if (bottomSheetEnabled) {
            // The sheet becomes the window's content and the screen's view becomes its child,
            // dimmed while a sheet shows. The fixed id gives the sheet a known id in the view
            // hierarchy.
            bottomSheet = new BottomSheetLayout(this);
            bottomSheet.setShouldDimContentView(true);
            bottomSheet.setDefaultViewTransformer(new SheetViewTransformer());
            bottomSheet.setContentView(view);
            bottomSheet.setId(R.id.bottom_sheet_layout_id);
            view = bottomSheet;
        }
        super.setContentView(view);
    }

    public static <T extends FlipboardActivity> void forEachActivity(Class<T> activityClass, ActivityAction<T> action) {
        synchronized (activeActivities) {
            // Runs the action on each live instance of the given class or its subclasses while
            // holding the set's lock. The isInstance test backs the unchecked cast.
            for (FlipboardActivity activity : activeActivities) {
                if (activityClass.isInstance(activity)) {
                    action.run((T) activity);
                }
            }
        }
    }

    /**
     * @param onBackPressedListener The listener to be removed
     */
    public void removeOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        FlipboardUtils.assertUiThread("FlipboardActivity:unregisterOnBackPressedItem");
        backPressedListeners.remove(onBackPressedListener);
    }

    public Observable<Boolean> requestPermission(String permission) {
        // Emits the result for this permission once onRequestPermissionsResult() has been dispatched
        Observable<Boolean> permissionResultFlag = permissionResultsSubject.hide()
                .filter(new MapKeyPredicate(this, permission))
                .map(new PermissionGrantedMapper(this, permission))
                .take(1L);
        // Start the request
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Every permission request uses request code 1; results are matched by permission
            // name, not by code.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        } else {
            // Already granted, so no system dialog is shown. PostFlagEventRunnable is posted to
            // run after the current main-thread task instead of running now. The subject does not
            // replay events, so only subscribers present when a result is published receive it.
            FlipboardManager.getInstance().postToMainThreadDelayed(0, new PostFlagEventRunnable(this, permission));
        }
        return permissionResultFlag;
    }

    /**
     * Offers retry or edit for a failed upload. The dialog cannot be cancelled, so one of the two
     * buttons must be chosen, and BugReportDialogListener gets the issue, image and report data to
     * act on the choice.
     */
    void showIssueFailureDialog(final JiraClient.Issue originalIssue, final Uri imageUri, final Section section, final List<FeedItem> items, final List<Group> groups) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setTitle(R.string.uploading_issue_report_failed_title);
        alertDialogFragment.setCancelable(false);
        alertDialogFragment.setPositiveText(R.string.retry_button);
        alertDialogFragment.setNegativeText(R.string.report_issue_edit);
        alertDialogFragment.setDialogListener(new BugReportDialogListener(this, originalIssue, imageUri, section, items, groups));
        alertDialogFragment.show(getSupportFragmentManager(), "issue_failure_fragment");
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent, options);
    }

    /**
     * Writes the screenshot to a fixed file in the cache directory, deleting any earlier one
     * first, then opens the report dialog with that file's URI. A separator is appended only when
     * the cache path lacks a trailing slash. If the capture returns null, the dialog still opens
     * with the file as it is.
     */
    public void sendBugReport(Section section, List<FeedItem> items, List<Group> groups) {
        File cacheDir = getCacheDir();
        StringBuilder bugReportFilePathBuilder = new StringBuilder(cacheDir.getAbsolutePath());
        if (bugReportFilePathBuilder.charAt(bugReportFilePathBuilder.length() - 1) != '/') {
            bugReportFilePathBuilder.append("/");
        }
        bugReportFilePathBuilder.append("report_bug_image.jpg");
        File bugReportFileOut = new File(bugReportFilePathBuilder.toString());
        bugReportFileOut.delete();
        try {
            bugReportFileOut.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Screenshot screenshot = ScreenshotPool.getInstance(this, ContextCompat.getColor(this, R.color.background_light))
                .capture(getContentView2());
        if (screenshot != null) {
            // The bitmap is saved before the screenshot goes back to the pool, since recycle
            // returns it for reuse.
            FlipboardUtils.saveBitmapAsJpeg(screenshot.getBitmap(), bugReportFileOut);
            ScreenshotPool.recycle(screenshot);
        }

        showReportIssueDialog(this, Uri.fromFile(bugReportFileOut), section, items, groups, null);
    }

    public Intent createRootIntent(String navFrom) {
        // The root screen style picks the home carousel or the tablet table of contents.
        if (FlipboardManager.getInstance().getRootScreenStyle() == FlipboardManager.RootScreenStyle.HOME_CAROUSEL) {
            return createNavIntent(HomeCarouselActivity.class, navFrom);
        } else {
            return createNavIntent(TabletTocActivity.class, navFrom);
        }
    }

    public static interface OnCustomTabClosedListener {
        void onClosed();
    }

    /**
     * A null section, item list or group list falls back to the activity's own getSection,
     * getFeedItems and getGroups. A null issueToEdit, as passed by sendBugReport, starts a new
     * report.
     */
    static void showReportIssueDialog(final FlipboardActivity activity, final Uri imageUri, final Section section, final List<FeedItem> items, final List<Group> groups, final JiraClient.Issue issueToEdit) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setTitle(R.string.issue_report_issue);
        alertDialogFragment.setMode(1);
        alertDialogFragment.setViewProvider(new ReportIssueViewProvider(imageUri, issueToEdit));
        alertDialogFragment.setAutoDismiss(false);
        alertDialogFragment.setPositiveText(R.string.send_button);
        alertDialogFragment.setNegativeText(R.string.cancel_button);
        Section sectionForInfo = section == null ? activity.getSection() : section;
        List<FeedItem> feedItemsForInfo = items == null ? activity.getFeedItems() : items;
        List<flipboard.gui.section.Group> groupsForInfo = groups == null ? activity.getGroups() : groups;
        alertDialogFragment.setDialogListener(new ReportIssueDialogListener(imageUri, sectionForInfo, feedItemsForInfo, groupsForInfo));
        alertDialogFragment.show(activity.getSupportFragmentManager(), "report_issue_dialog");
    }

    void uploadIssue(JiraClient.Issue issue, Uri imageUri, Section section, List<FeedItem> items, List<Group> groups) {
        // Collect item and group data for the report
        String sourceURL;
        String itemInfo;
        // No items means no item data. One item gives MapUtils.describe and its source URL.
        // Several items, or an empty list, are turned into JSON with no source URL; an empty list
        // gives "[]".
        if (items == null) {
            sourceURL = null;
            itemInfo = null;
        } else if (items.size() == 1) {
            FeedItem sidecar = items.get(0);
            itemInfo = MapUtils.describe(sidecar);
            sourceURL = sidecar.getSourceURL();
        } else {
            sourceURL = null;
            itemInfo = GsonHelper.toJson(items);
        }
        String groupInfo = groups == null ? null : GsonHelper.toJson(groups);
        issue.itemData = itemInfo;
        issue.groupData = groupInfo;

        issue.fields.setSourceURL(sourceURL).setAmlUrl(getAmlUrl());
        if (section != null) {
            issue.fields.setPartnerId(section.getPartnerId2()).setFeedId(section.getRemoteId());
        }

        // Append the item data to the description, truncated to 2000 characters
        String description = issue.fields.description == null ? "" : issue.fields.description;
        // Records the length of the user's own text, so the appended item data starts after that
        // index. Example: a description "App froze" gives descriptionEnd 9, followed by "\n\n" and
        // the truncated item info.
        issue.descriptionEnd = description.length();
        StringBuilder sb = new StringBuilder(description);
        if (itemInfo != null) {
            sb.append("\n\n");
            sb.append(MapUtils.truncate(itemInfo, 2000));
        }
        issue.fields.description = sb.toString();

        // Copy the screenshot into the external cache directory
        File outputFile = null;
        // The copy is made only while external storage is mounted. outputFile stays null if
        // storage is missing or createTempFile throws, and the success path then gets a null URI.
        // The loop copies 1 KB chunks until read returns -1.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File outFolder = getExternalCacheDir();
            try {
                outputFile = File.createTempFile("flip_screenshot", ".jpg", outFolder);
                FileInputStream inputStream = new FileInputStream(new File(imageUri.getPath()));
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                byte[] buffer = new byte[1024];
                int count;
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);
                }
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        final String summary = issue.fields.summary;
        final Uri outputUri = outputFile == null ? null : Uri.fromFile(outputFile);

        // observeOn moves events to the main thread, so the error and next handlers run there.
        Observable<JiraClient.JiraEvent> uploadIssueObservable = JiraClient.reportIssue(issue, imageUri, section)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new BugReportErrorConsumer(this, issue, imageUri, section, items, groups))
                .doOnNext(new JiraEventConsumer(this, summary, outputUri));

        // The dialog is delayed by 500 ms through showProgressDialog and is not cancelable.
        ProgressDialogParams createIssueUploadProgressTransformerParams = createProgressParams();
        createIssueUploadProgressTransformerParams.setMessage(R.string.uploading_issue_report);
        createIssueUploadProgressTransformerParams.setDelayed(true);
        createIssueUploadProgressTransformerParams.setCancelable(false);

        // The progress transformer wraps the upload, and the stream is then bound to the lifecycle
        // so it stops with the activity. ObserverAdapter subscribes to start the upload; results
        // are handled by the doOnError and doOnNext steps above.
        uploadIssueObservable.compose(createIssueUploadProgressTransformerParams.<JiraClient.JiraEvent>asTransformer())
                .compose(LifecycleBinder.<JiraClient.JiraEvent>bind(this))
                .subscribe(new ObserverAdapter<JiraClient.JiraEvent>());
    }

    void showIssueSuccessDialog(String issueKey, String summaryString, Uri outputImageUri, String imageDataUrl) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setTitle(R.string.issue_uploaded);
        alertDialogFragment.setMode(1);
        alertDialogFragment.setCancelable(false);
        // The image data URL is shown as the dialog's message, above the share choices added by
        // showShareDialog.
        alertDialogFragment.setMessage(imageDataUrl);
        showShareDialog(alertDialogFragment, issueKey, summaryString, outputImageUri);
    }

    private void showShareDialog(AlertDialogFragment alertDialogFragment, final String issueKey, final String summaryString, final Uri outputImageUri) {
        // The upload's progress dialog is closed before the share dialog appears. The listener
        // gets the fragment itself so it can act on the dialog when an item is picked.
        dismissProgressDialog();
        alertDialogFragment.setItemList(new CharSequence[]{"Copy Link", "Email", "Done"});
        alertDialogFragment.setDialogListener(new JiraShareDialogListener(this, issueKey, summaryString, outputImageUri, alertDialogFragment));
        alertDialogFragment.show(getSupportFragmentManager(), "issue_success_fragment");

        TelescopeLayout.cleanUp(this);
    }

    private void registerActionReceiver(String action, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        registerReceiver(receiver, intentFilter);
        // Kept in the list so unregisterReceivers can undo the registration in onDestroy.
        receivers.add(receiver);
    }

    private Intent createNavIntent(Class<?> clss, String navFrom) {
        Intent intent = new Intent(this, clss);
        // With CLEAR_TOP and SINGLE_TOP, a root screen already in the task is brought to the front
        // and gets onNewIntent, and the screens above it are cleared, instead of a new instance
        // being made.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("flipboard_nav_from", navFrom);
        return intent;
    }

    public void startActivityWithListener(Intent intent, int requestCode, ActivityResultListener listener) {
        startActivityWithListener(intent, requestCode, listener, null);
    }

    public void startActivityWithListener(Intent intent, int requestCode, ActivityResultListener listener, Bundle options) {
        if (!ActivityUtils.canResolve(this, intent)) {
            MessageHelper.showError(this, getString(R.string.activity_to_resolve_intent_not_found));
            return;
        }
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        if (listener != null) {
            // The map is created lazily with a second check inside a lock on this activity and
            // wrapped in synchronizedMap. A second listener with the same request code replaces
            // the first. The listener is stored before the launch, so it is in place when the
            // result arrives.
            if (viewModel.getActivityResultListeners() == null) {
                synchronized (this) {
                    if (viewModel.getActivityResultListeners() == null) {
                        viewModel.setActivityResultListeners(Collections.synchronizedMap(new ArrayMap<Integer, ActivityResultListener>()));
                    }
                }
            }
            viewModel.getActivityResultListeners().put(requestCode, listener);
        }
        startingActivity = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    public void setOverlayController(OverlayController controller) {
        // The old controller is paused, not destroyed, before being replaced. onPause, onResume
        // and onDestroy then act on the new one.
        if (overlayController != null) {
            overlayController.pause();
        }
        overlayController = controller;
    }

    /**
     * Returns the dialog unshown; the caller shows it.
     */
    public AlertDialogFragment createOkDialog(int titleResId, int messageResId) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setTitle(titleResId);
        alertDialogFragment.setMessage(messageResId);
        alertDialogFragment.setPositiveText(R.string.ok_button);
        return alertDialogFragment;
    }

    LoadingDialog showProgressDialog(ProgressDialogParams params) {
        String message = params.message;
        boolean isDelayed = params.delayed;
        boolean cancelable = params.cancelable;
        FlipboardUtils.assertUiThread("FlipboardActivity:showProgressDialog");
        // If a dialog already exists, only its message is updated and the same one is returned;
        // the cancelable and blocking values of the new params are ignored then.
        if (progressFragment != null) {
            progressFragment.updateMessage(message);
            return progressFragment;
        }
        progressFragment = new LoadingDialog();
        progressFragment.setMessage(message);
        progressFragment.setCancelable(cancelable);
        progressFragment.setBlocking(params.blocking);
        // The fragment is not shown here. A BaseActivityLoadingRunnable built with this activity
        // is posted with a 500 ms delay when delayed, or 0 otherwise, and dismissProgressDialog
        // removes it if it is still pending.
        dismissProgressRunnable = new BaseActivityLoadingRunnable(this);
        int delayMs = isDelayed ? 500 : 0;
        flipboardManager.postDelayed(dismissProgressRunnable, delayMs);
        return progressFragment;
    }

    /**
     * Sets the view that D-pad keys flip; null turns key flipping off.
     */
    public void setFlipView(FlipView flipView) {
        this.flipView = flipView;
    }

    /**
     * Show a dialog by building it first and handling common alert exceptions that can occur
     * when doing this. Checks resumed state
     *
     * @param builder The dialog builder to show.
     * @return Constructed dialog, or null
     */

    public FLAlertDialog showBuilderDialog(FLAlertDialog.Builder builder) {
        // Nothing is built while not resumed. Any exception from create or show is logged, and
        // null is returned.
        if (isResumed()) {
            try {
                FLAlertDialog dialog = builder.create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                FlipLogger.MAIN.errorThrowable(e);
            }
        }
        return null;
    }

    public void showDialogSafely(Dialog dialog) {
        // While not resumed the call is dropped, so the dialog stays hidden; an exception from
        // show is logged.
        if (isResumed()) {
            try {
                dialog.show();
            } catch (Exception e) {
                FlipLogger.MAIN.errorThrowable(e);
            }
        }
    }

    public void dismissDialogSafely(DialogInterface dialog) {
        // While not resumed the call is dropped, so the dialog stays open; an exception from
        // dismiss is logged.
        if (isResumed()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                FlipLogger.MAIN.errorThrowable(e);
            }
        }
    }
}
