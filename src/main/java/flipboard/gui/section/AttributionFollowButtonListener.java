/*
 * Opens the comments screen for the attribution's item within the given section when the button is
 * clicked, passing layout_button as the source and true as the final flag.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.service.Section;
import flipboard.util.SocialActions;

class AttributionFollowButtonListener implements View.OnClickListener {
    final AttributionServiceInfo info;
    final Section section;

    AttributionFollowButtonListener(AttributionServiceInfo info, Section section) {
        this.info = info;
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        SocialActions.openComments(info.item, section, info.activity, "layout_button", true);
    }
}
