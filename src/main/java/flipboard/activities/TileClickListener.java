/*
 * Forwards tile taps to FirstLaunchCategoryPickerActivity.onTileClicked, passing along the tapped
 * view.
 */
package flipboard.activities;

import android.view.View;

class TileClickListener implements View.OnClickListener {
    private final FirstLaunchCategoryPickerActivity activity;

    TileClickListener(FirstLaunchCategoryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onTileClicked(v);
    }
}
