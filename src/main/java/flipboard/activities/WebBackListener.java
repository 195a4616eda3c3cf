package flipboard.activities;

import flipboard.gui.item.WebDetailView;
import flipboard.model.FeedItem;

/**
 * While its page is the one shown, a back press first goes back in the page's web history.
 */
class WebBackListener implements FlipboardActivity.OnBackPressedListener {
    final WebDetailView view;
    final FeedItem item;
    final DetailActivity activity;

    WebBackListener(WebDetailView view, FeedItem item, DetailActivity activity) {
        this.view = view;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public boolean handleBackPressed() {
        return activity.currentItem == item && view.goBack();
    }
}
