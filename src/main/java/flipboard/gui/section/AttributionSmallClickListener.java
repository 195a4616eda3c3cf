/*
 * Shows the overflow menu for a feed item, anchored on the clicked view, when the small
 * attribution is clicked.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;

class AttributionSmallClickListener implements View.OnClickListener {
    final AttributionSmall small;
    final FeedItem item;
    final Section section;

    AttributionSmallClickListener(AttributionSmall small, FeedItem item, Section section) {
        this.small = small;
        this.item = item;
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        // The context is cast to FlipboardActivity, so this view must sit inside one or the click
        // throws ClassCastException.
        FeedItemMenus.showItemOverflowMenu((FlipboardActivity)small.getContext(), v, item, section, null, null, 0, true);
    }
}
