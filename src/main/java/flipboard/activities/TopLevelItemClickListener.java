/*
 * Item click listener that opens a JSON explorer screen for the tapped display type, carrying over
 * the current screen's section id and feed item id.
 */
package flipboard.activities;

import android.view.View;
import android.widget.AdapterView;

class TopLevelItemClickListener implements AdapterView.OnItemClickListener {
    final JsonExplorerActivity.TopLevelAdapter adapter;
    final JsonExplorerActivity activity;

    TopLevelItemClickListener(JsonExplorerActivity activity, JsonExplorerActivity.TopLevelAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter maps each list position to a display type; createIntent builds the intent
        // from it.
        JsonExplorerActivity.DisplayType displayType = this.adapter.getItem(i);
        this.activity.startActivity(this.activity.createIntent(displayType, this.activity.sectionId, this.activity.feedItemId));
    }
}
