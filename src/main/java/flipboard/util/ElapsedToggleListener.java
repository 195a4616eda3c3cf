/*
 * Turns a stream of boolean states into press events. A false-to-true edge records the
 * elapsed-realtime start and calls onPressStarted. A true-to-false edge reports the elapsed
 * milliseconds to onPressReleased. A repeated state fires nothing. toggle, setActive,
 * onVisibilityChanged and setAttached all route through onToggle, so they share one state.
 */
package flipboard.util;

import android.os.SystemClock;

import app.ui.toggle.ToggleListener;

public class ElapsedToggleListener implements ToggleListener {
    private boolean wasActive = false;
    private long activeStartTime = 0;
    private final Callbacks callbacks;

    public interface Callbacks {
        void onPressStarted();
        void onPressReleased(long pressDuration);
    }

    public ElapsedToggleListener(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onToggle(boolean activated) {
        if (!wasActive && activated) {
            activeStartTime = SystemClock.elapsedRealtime();
            callbacks.onPressStarted();
        } else if (wasActive && !activated) {
            // elapsedRealtime keeps counting through sleep and wall-clock changes; e.g. a start at
            // 10000 and a release at 10750 report 750.
            long activeDuration = SystemClock.elapsedRealtime() - activeStartTime;
            callbacks.onPressReleased(activeDuration);
            activeStartTime = 0;
        }
        wasActive = activated;
        return activated;
    }

    /**
     * The same as onToggle; callers name the state after what it tracks (active, visible,
     * attached).
     */
    public boolean toggle(boolean activated) {
        return onToggle(activated);
    }

    public void setActive(boolean active) {
        onToggle(active);
    }

    public boolean isActive() {
        return wasActive;
    }

    public boolean onVisibilityChanged(boolean visible) {
        return onToggle(visible);
    }

    public boolean setAttached(boolean attached) {
        return onToggle(attached);
    }
}
