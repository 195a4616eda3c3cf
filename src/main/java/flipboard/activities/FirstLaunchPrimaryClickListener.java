/*
 * Forwards taps on its view to FirstLaunchCategoryPickerActivity.onPrimaryClicked; the tapped view
 * itself is not passed on.
 */
package flipboard.activities;

import android.view.View;

class FirstLaunchPrimaryClickListener implements View.OnClickListener {
    private final FirstLaunchCategoryPickerActivity activity;

    FirstLaunchPrimaryClickListener(FirstLaunchCategoryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onPrimaryClicked();
    }
}
