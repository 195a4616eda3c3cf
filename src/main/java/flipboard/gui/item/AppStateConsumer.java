/*
 * Pauses the ad view when the app goes to the background and resumes it on return, stamping
 * foregroundTime from elapsedRealtime; any other lifecycle message is ignored.
 */
package flipboard.gui.item;

import android.os.SystemClock;

import app.ui.ActivityLifecycleTracker;

class AppStateConsumer implements e.b.d.e_2<ActivityLifecycleTracker.Message> {
    final AdView adView;

    AppStateConsumer(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void accept(ActivityLifecycleTracker.Message message) {
        if (message instanceof ActivityLifecycleTracker.Message.BACKGROUNDED) {
            adView.pause();
        } else if (message instanceof ActivityLifecycleTracker.Message.FOREGROUNDED) {
            adView.resume();
            adView.foregroundTime = SystemClock.elapsedRealtime();
        }
    }
}
