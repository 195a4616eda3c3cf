/*
 * Deferred retry step for DetailLoadListener: when run, it asks FeedUpdater to update the watched
 * activity's section, with true as the second argument.
 */
package flipboard.activities;

import flipboard.service.FeedUpdater;

class CachePurgeRunnable implements Runnable {

    final DetailLoadListener holder;

    CachePurgeRunnable(final DetailLoadListener holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void run() {
        FeedUpdater.updateFeed(this.holder.activity.section, true);
    }
}
