/*
 * Waits for a DetailActivity's section to load and then resolves the item to show. On each
 * END_UPDATE it stops observing and looks the item up by the activity's itemId, posting
 * ShowDetailRunnable when one is found. Otherwise it re-registers and schedules CachePurgeRunnable
 * to update the feed again, or posts ShowNoContentRunnable when retrying stops. IN_PROGRESS events
 * reach the main thread through SectionInProgressRunnable. State is shared through the activity's
 * item, currentItem and waitingForSection fields.
 */
package flipboard.activities;

import app.ui.Observer;
import flipboard.model.FeedItem;
import flipboard.service.FeedItemHelper;
import flipboard.service.Section;
import flipboard.util.FlipLogger;

class DetailLoadListener implements Observer<Section, Section.Message, Object> {

    final DetailActivity activity;

    /**
     * Counts END_UPDATE events and is never reset, so retries stop for good once it reaches 40.
     */
    int updateCount;

    DetailLoadListener(final DetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onEvent(final Section section, final Section.Message message, final Object value) {
        switch (message) {
            case END_UPDATE: {
                ++this.updateCount;
                // Removed before the checks, so the listener stays registered only when the retry
                // branch below adds it back.
                this.activity.section.removeObserver(this);
                this.activity.waitingForSection = false;
                if (this.activity.section.hasItems()) {
                    this.activity.item = this.activity.section.findItemById(this.activity.itemId);
                    this.activity.item = FeedItemHelper.resolveItem(this.activity.item);
                    final FeedItem item = this.activity.item;
                    if (item != null) {
                        this.activity.currentItem = item;
                        // A finishing activity breaks out of the whole switch here, so nothing is
                        // posted and the no-content check below is skipped as well.
                        if (this.activity.isFinishing()) {
                            break;
                        }
                        this.activity.appManager.postToMainThread(new ShowDetailRunnable(this));
                    }
                }
                else {
                    FlipLogger.main.warn("Section has no items in detailview");
                }
                if (this.activity.item == null) {
                    // Keep waiting for further updates, at most 40 times
                    if (this.activity.section.hasItems() && this.updateCount < 40 && !this.activity.section.isEndOfFeed()) {
                        this.activity.waitingForSection = true;
                        this.activity.section.addObserver(this);
                        this.activity.appManager.postDelayed(new CachePurgeRunnable(this), 50L);
                        break;
                    }
                    FlipLogger.main.warn("DetailView is null after section load, showing no-content view instead");
                    if (this.activity.isFinishing()) {
                        break;
                    }
                    this.activity.appManager.postToMainThread(new ShowNoContentRunnable(this));
                }
                break;
            }
            case IN_PROGRESS: {
                this.activity.appManager.postToMainThread(new SectionInProgressRunnable(this, value));
                break;
            }
            default: {
                break;
            }
        }
    }
}
