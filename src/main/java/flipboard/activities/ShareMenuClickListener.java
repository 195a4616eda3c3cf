/*
 * Handles toolbar menu clicks in the detail activity. Only the save-image item is consumed: the
 * activity's image URL is wrapped in a synthetic feed item and passed to the image saver.
 */
package flipboard.activities;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.util.ImageSaver;

final class ShareMenuClickListener implements Toolbar.OnMenuItemClickListener {
    final DetailActivity activity;

    ShareMenuClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == FLToolbar.saveImageMenuItemId) {
            // The saver takes a feed item, so one is built around the URL, which serves as both
            // the image and the source URL.
            FeedItem image = new FeedItem("synthetic-client-unknown-item-type");
            image.setImage(new Image(null, null, activity.imageUrl, null, null, 0, 0, null, null, null, true));
            image.setSourceURL(activity.imageUrl);
            ImageSaver.saveImage(activity, image, activity.section);
            return true;
        }
        // Returning false leaves every other menu item to default handling.
        return false;
    }
}
