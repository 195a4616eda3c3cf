/*
 * Copies the text currently in the explorer's jsonView when the toolbar's copy item is tapped.
 * Because it reads the view at tap time, what is copied is whatever that view shows, including
 * after a search has rewritten it.
 */
package flipboard.activities;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import app.ui.ActivityUtils;
import flipboard.app.R;

/**
 * Handles the explorer's options menu: copying the JSON shown to the clipboard.
 */
class JsonExplorerMenuListener implements Toolbar.OnMenuItemClickListener {
    final JsonExplorerActivity activity;

    JsonExplorerMenuListener(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.debug_json_copy) {
            ActivityUtils.copyToClipboard(activity, activity.jsonView.getText().toString());
            Toast.makeText(activity, "JSON copied", Toast.LENGTH_SHORT).show();
            // True marks the tap as handled.
            return true;
        }
        // Any other item returns false so the menu's other handling can take it.
        return false;
    }
}
