/*
 * Shrinks a view to pressScale on touch down and scales it back to 1 on up or cancel, both over
 * the same duration. If the release arrives while the shrink is still running, pendingRelease
 * defers the scale-back until ScaleEndListener sees the end, so the shrink always plays in full.
 */
package flipboard.util;

import android.view.MotionEvent;
import android.view.View;

public class ViewPressScaler {

    private final float pressScale;
    private final long duration;
    private final View view;

    boolean animating = false;
    boolean pendingRelease = false;

    public ViewPressScaler(View view, float pressScale, long duration) {
        this.view = view;
        this.pressScale = pressScale;
        this.duration = duration;
    }

    private void scaleDown() {
        animating = true;
        // The animating flag is raised before the animation starts, so an early release sees it
        // and is deferred.
        view.animate().scaleX(pressScale).scaleY(pressScale).setDuration(duration).setListener(new ScaleEndListener(this));
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                scaleDown();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Restore once the press animation has finished
                if (animating) {
                    pendingRelease = true;
                } else {
                    restoreScale();
                }
                break;
            }
        }
    }

    void restoreScale() {
        view.animate().scaleX(1).scaleY(1).setDuration(duration);
    }
}
