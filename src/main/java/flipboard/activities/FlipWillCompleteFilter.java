/*
 * RxJava predicate that passes only those flip events raised by this activity's own flip view
 * whose type is FLIP_WILL_COMPLETE.
 */
package flipboard.activities;

import flipboard.app.screenshot.FlipView2;

class FlipWillCompleteFilter implements io.reactivex.functions.Predicate<FlipView2.FlipEvent> {
    final DetailActivity activity;

    FlipWillCompleteFilter(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean test(FlipView2.FlipEvent flipEvent) {
        return flipEvent.source == activity.flipView && flipEvent.type == FlipView2.Message.FLIP_WILL_COMPLETE;
    }
}
