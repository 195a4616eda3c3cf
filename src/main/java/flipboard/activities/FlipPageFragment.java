package flipboard.activities;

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
    public void j(boolean visible) {
        super.j(visible);
        // Pause or resume happens only when da() holds, but visible is recorded either way, so la
        // and ma use the latest value.
        if (da()) {
            if (visible) {
                resumeFlipView(false);
            } else {
                pauseFlipView(false);
            }
        }
        this.visible = visible;
    }

    /**
     * isResuming is true when called from ma and false when called from j.
     */
    public void resumeFlipView(boolean isResuming) {
        log.debug("> %s , isResuming: %s", tag, isResuming);
        View view = S();
        if (view != null) {
            FlipUtil.setActive(view, true);
        }
    }

    /**
     * isPausing is true when called from la and false when called from j.
     */
    public void pauseFlipView(boolean isPausing) {
        log.debug("  %s < , isPausing: %s", tag, isPausing);
        View view = S();
        if (view != null) {
            FlipUtil.setActive(view, false);
        }
    }

    @Override
    public void la() {
        super.la();
        android.support.v4.app.m f = this.J();
        // A hidden page is not paused again, which matches j having already paused it.
        if (visible && (f == null || f.R())) {
            pauseFlipView(true);
        }
    }

    @Override
    public void ma() {
        super.ma();
        android.support.v4.app.m f = this.J();
        if (visible && (f == null || f.R())) {
            resumeFlipView(true);
        }
    }
}
