/*
 * Opens comments for the attribution's item on click, using the section and activity held by the
 * shared attribution info.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.util.SocialActions;

class AttributionLayoutButtonListener implements View.OnClickListener {
    final AttributionServiceInfo info;

    AttributionLayoutButtonListener(AttributionServiceInfo info) {
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Clicks on social cards do nothing here.
        if (info.isSocialCard) {
            return;
        } else {
            SocialActions.openComments(info.item, info.section, info.activity, "layout_button", false);
        }
    }
}
