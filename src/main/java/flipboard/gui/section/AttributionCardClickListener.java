/*
 * Handles a click on an attribution card by liking the item in its section through a login-checked
 * action, tagged social_card or layout depending on whether the card is a social card.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialActions;

class AttributionCardClickListener implements View.OnClickListener {
    final Section section;
    final FeedItem item;
    final AttributionServiceInfo info;

    AttributionCardClickListener(AttributionServiceInfo info, Section section, FeedItem item) {
        this.info = info;
        this.section = section;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        SocialActions.likeItemWithLoginCheck(info.activity, section, item, info.isSocialCard ? "social_card" : "layout");
    }
}
