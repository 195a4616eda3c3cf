/*
 * Routes a click on the attribution layout to the shared attribution handler for the source item,
 * then calls back into the attribution info so it can react to the click.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.service.Section;
import flipboard.util.SocialActions;

class AttributionLayoutListener implements View.OnClickListener {
    final AttributionServiceInfo info;
    final Section section;

    AttributionLayoutListener(AttributionServiceInfo info, Section section) {
        this.info = info;
        this.section = section;
    }

    @Override
    public void onClick(View v) {
        SocialActions.handleAttributionClick(info.sourceItem, info.activity, section, "layout");
        info.onAttributionClicked();
    }
}
