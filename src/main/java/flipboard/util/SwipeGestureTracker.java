/*
 * Tracks one touch gesture from its down event and decides whether it is a horizontal swipe, with
 * detectSwipe fed each later event to sum X and Y deltas in raw screen coordinates. Thresholds
 * come from the system touch slop and display density; the first instance computes them and later
 * instances share them through static fields. A gesture is cancelled for good once vertical travel
 * reaches the vertical slop, or once it is far enough but still not a fling at 500 ms.
 */
package flipboard.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import flipboard.service.FlipboardManager;

public class SwipeGestureTracker {

    private static int touchSlop;
    private static int minSwipeDistance;
    private static int verticalSlop;
    public boolean swipeDetected;
    public int pointerCount;
    private boolean cancelled;
    private float lastX;
    private float startX;
    private float lastY;
    private float totalDeltaY;
    private float totalDeltaX;
    private boolean multiTouch;
    private final boolean allowSwipe;
    private final boolean allowFling;
    private final long downTime;
    private static int minVelocityPx;
    private static float displayDensity;

    public SwipeGestureTracker(MotionEvent event, boolean allowSwipe, boolean allowFling) {
        this.allowSwipe = allowSwipe;
        this.allowFling = allowFling;
        downTime = event.getEventTime();

        Context context = FlipboardManager.getInstance().getAppContext();
        startX = event.getRawX();
        lastX = event.getRawX();
        lastY = event.getRawY();
        FlipboardManager.getInstance().registerTracker(this);

        multiTouch = event.getPointerCount() > 1;

        // A zero minSwipeDistance marks the statics as unset; e.g. a touch slop of 16 px gives an
        // 80 px swipe distance and a 48 px vertical slop.
        if (minSwipeDistance == 0) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            minSwipeDistance = touchSlop * 5;
            verticalSlop = touchSlop * 3;
            // Minimum fling velocity in pixels
            displayDensity = context.getResources().getDisplayMetrics().density;
            minVelocityPx = (int) (40 * displayDensity);
        }
    }

    public boolean isMoved() {
        // Uses the vertical slop as the threshold for both axes.
        return Math.abs(totalDeltaX) > verticalSlop || Math.abs(totalDeltaY) > verticalSlop;
    }

    public boolean isMultiTouch() {
        return multiTouch;
    }

    public boolean detectSwipe(MotionEvent event) {
        if (cancelled) {
            return false;
        }
        long dx;
        float oldLastX = lastX;
        float oldLastY = lastY;

        multiTouch |= event.getPointerCount() > 1;

        lastX = event.getRawX();
        lastY = event.getRawY();
        totalDeltaY += lastY - oldLastY;
        // In RTL layouts the X delta is negated, so a leftward drag counts as positive.
        if (FlipboardUtils.isRtlLayout()) {
            totalDeltaX += oldLastX - lastX;
        } else {
            totalDeltaX += lastX - oldLastX;
        }
        if (allowSwipe) {
            // Multi-touch moves still update the sums above but never count as a swipe.
            if (event.getPointerCount() > 1) {
                return false;
            } else if (Math.abs(totalDeltaY) >= verticalSlop) {
                cancelled = true;
                return false;
            } else {
                dx = event.getEventTime() - downTime;
                float dd = totalDeltaX;
                if (dd >= minSwipeDistance) {
                    dd *= displayDensity;
                    int scaledDd = (int) (dd + .5);
                    // dx is in milliseconds since the down event, so this gives pixels per second;
                    // e.g. a delta of 100 at density 2 scales to 200, and over 200 ms that gives
                    // 1000, which passes 850.
                    int velocity = (int) (Math.abs((float) scaledDd / dx) * (1000));
                    if (allowFling && velocity >= 850) {
                        swipeDetected = true;
                        return true;
                    }
                    // A swipe that is far enough but not a fling stays undecided until 500 ms,
                    // then is cancelled.
                    if (dx >= 500) {
                        cancelled = true;
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
