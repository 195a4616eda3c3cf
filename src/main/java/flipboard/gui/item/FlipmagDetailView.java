package flipboard.gui.item;

import android.view.View;

/**
 * The pages of a detail view, among which a page of its own (an ad's) may be put.
 */
public interface FlipmagDetailView {
    /**
     * Shows {@code view} as the page at {@code position}; the pages from there on move one on.
     */
    void setPageView(int position, View view);
}
