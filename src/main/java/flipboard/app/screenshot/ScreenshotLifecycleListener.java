/*
 * Lifecycle subscriber for ScreenshotPool. While screenshots are enabled, it frees every pooled
 * bitmap when the app goes to the background and allocates two new ones when the app returns to
 * the foreground.
 */
package flipboard.app.screenshot;

import app.ui.ActivityLifecycleTracker;

import io.reactivex.functions.Consumer;

class ScreenshotLifecycleListener implements Consumer<ActivityLifecycleTracker.Message> {
    final ScreenshotPool screenshots;

    ScreenshotLifecycleListener(ScreenshotPool screenshots) {
        this.screenshots = screenshots;
    }

    @Override
    public void accept(ActivityLifecycleTracker.Message message) {
        if (!ScreenshotPool.enabled) {
            return;
        }
        if (message instanceof ActivityLifecycleTracker.Message.BACKGROUNDED) {
            // Locks the same list monitor ScreenshotPool uses, so clearing cannot interleave with
            // a capture polling the list.
            synchronized (this.screenshots.bitmapPool) {
                this.screenshots.bitmapPool.clear();
            }
        } else if (message instanceof ActivityLifecycleTracker.Message.FOREGROUNDED) {
            this.screenshots.fillPool(2);
        }
    }
}
