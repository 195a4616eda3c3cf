/*
 * Base for section screens. On create it finds the section from the launch intent's "sid" extra
 * through the current user. If a current-item id is also given, it looks that item up in the
 * section and resolves it. This leaves section, feedItem and currentItemId for subclasses.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.model.FeedItem;
import flipboard.service.FeedItemResolver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public abstract class BaseSectionActivity extends FlipboardActivity {
    protected Section section;

    protected FeedItem feedItem;
    protected String currentItemId;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Stops when the superclass has already decided to finish, so no intent extras are read.
        if (isFinishing()) {
            return;
        }
        Intent launchIntent = getIntent();
        String sid = launchIntent.getStringExtra("sid");
        if (sid != null) {
            section = FlipboardManager.getInstance().getUser().getSectionById(sid);
        }
        String currentItem = launchIntent.getStringExtra("extra_current_item");
        // An item id without a resolvable section is ignored, which leaves currentItemId and
        // feedItem null.
        if (currentItem != null && section != null) {
            currentItemId = currentItem;
            feedItem = section.findItemByRemoteId(currentItem);
            feedItem = FeedItemResolver.resolve(feedItem);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the manager's current item for this section when the window goes away; section
        // may still be null here.
        FlipboardManager.getInstance().clearCurrentItem(section, (FeedItem) null);
    }

    @Override
    public Section getSection() {
        return section;
    }
}
