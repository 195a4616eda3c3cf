package flipboard.service;

import io.reactivex.functions.Action;

/**
 * The ad request ended: the tracker may start the next one.
 */
final class DfpRequestEndAction implements Action {
    private final AdMetricsTracker tracker;

    DfpRequestEndAction(AdMetricsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.request = null;
    }
}
