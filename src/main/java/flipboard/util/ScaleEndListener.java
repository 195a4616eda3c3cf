/*
 * Runs when ViewPressScaler's shrink animation ends: it clears the animating flag and, if the
 * touch was released mid-animation, starts the deferred scale-back.
 */
package flipboard.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ScaleEndListener extends AnimatorListenerAdapter {
    final ViewPressScaler pressHelper;

    ScaleEndListener(ViewPressScaler pressHelper) {
        this.pressHelper = pressHelper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        pressHelper.animating = false;
        if (pressHelper.pendingRelease) {
            pressHelper.pendingRelease = false;
            pressHelper.restoreScale();
        }
    }
}
