/*
 * Item click listener that opens a new JSON explorer screen for the tapped section, passing the
 * section's remote id and the SECTION display type as extras.
 */
package flipboard.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import flipboard.service.Section;

class SectionItemClickListener implements AdapterView.OnItemClickListener {
    final JsonExplorerActivity activity;

    SectionItemClickListener(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this.activity, JsonExplorerActivity.class);
        // The adapter's items must be Section objects, or this cast throws ClassCastException.
        intent.putExtra("sectionId", ((Section) adapterView.getItemAtPosition(i)).getRemoteId());
        intent.putExtra("displayType", JsonExplorerActivity.DisplayType.SECTION);
        this.activity.startActivity(intent);
    }
}
