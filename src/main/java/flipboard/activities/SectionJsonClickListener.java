package flipboard.activities;

import android.view.View;

/**
 * Opens the section's own JSON: the ITEM level without a feed item shows the section's TOC JSON.
 */
class SectionJsonClickListener implements View.OnClickListener {
    final JsonExplorerActivity activity;

    SectionJsonClickListener(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(activity.createIntent(JsonExplorerActivity.DisplayType.ITEM, activity.sectionId, null));
    }
}
