/*
 * Rx predicate that passes only flip events from the activity's own flip view whose message is
 * FLIP_WILL_COMPLETE or FLIP_FINISHED.
 */
package flipboard.activities;

import io.reactivex.functions.Predicate;
import flipboard.app.screenshot.FlipView2;

class DetailFlipEventFilter implements Predicate<FlipView2.FlipEvent> {
    final DetailActivity activity;

    DetailFlipEventFilter(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean test(FlipView2.FlipEvent event) {
        // The view is compared by identity, so events from any other FlipView2 instance are
        // dropped even when their message matches.
        return (event.view == activity.flipView) &&
                (event.message == FlipView2.Message.FLIP_WILL_COMPLETE ||
                        event.message == FlipView2.Message.FLIP_FINISHED);
    }
}
