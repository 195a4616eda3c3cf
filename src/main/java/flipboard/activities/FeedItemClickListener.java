package flipboard.activities;

import android.view.View;
import android.widget.AdapterView;

import flipboard.model.FeedItem;

/**
 * Opens the JSON of the tapped feed item (or the list of its children when it is a group).
 */
class FeedItemClickListener implements AdapterView.OnItemClickListener {
    final JsonExplorerActivity activity;

    FeedItemClickListener(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position counts the "Section JSON" header; getItemAtPosition skips it.
        Object item = adapterView.getItemAtPosition(i);
        if (item instanceof FeedItem) {
            activity.startActivity(activity.createIntent(JsonExplorerActivity.DisplayType.ITEM, activity.sectionId, ((FeedItem) item).getId()));
        }
    }
}
