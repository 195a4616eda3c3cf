package flipboard.activities;

import android.support.v4.app.Fragment;
import android.view.View;

import flipboard.flip.FlipUtil;
import flipboard.util.FlipLogger;

/**
 * Base class for page fragments that behave like pages in the Flipboard app. Keeps track of the state of the page (i.e.
 * visible or not), allowing simple pause and resuming
 */
public abstract class FlipPageFragment extends LifecycleFragment2 {

    private static final FlipLogger log = FlipLogger.getLogger("pages");

    private final String tag = getClass().getSimpleName();
    private boolean visible = true;

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Pause or resume happens only while the fragment is resumed, but visible is recorded
        // either way, so onPause and onResume use the latest value.
        if (isResumed()) {
            if (visible) {
                resumeFlipView(false);
            } else {
                pauseFlipView(false);
            }
        }
        this.visible = visible;
    }

    /**
     * isResuming is true when called from onResume and false when called from setUserVisibleHint.
     */
    public void resumeFlipView(boolean isResuming) {
        log.debug("> %s , isResuming: %s", tag, isResuming);
        View view = getView();
        if (view != null) {
            FlipUtil.setActive(view, true);
        }
    }

    /**
     * isPausing is true when called from onPause and false when called from setUserVisibleHint.
     */
    public void pauseFlipView(boolean isPausing) {
        log.debug("  %s < , isPausing: %s", tag, isPausing);
        View view = getView();
        if (view != null) {
            FlipUtil.setActive(view, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment f = this.getParentFragment();
        // A hidden page is not paused again, which matches setUserVisibleHint having already
        // paused it.
        if (visible && (f == null || f.getUserVisibleHint())) {
            pauseFlipView(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment f = this.getParentFragment();
        if (visible && (f == null || f.getUserVisibleHint())) {
            resumeFlipView(true);
        }
    }
}
