/*
 * Forwards taps on its view to FirstLaunchCategoryPickerActivity.onSecondaryClicked; the tapped
 * view itself is not passed on.
 */
package flipboard.activities;

import android.view.View;

class FirstLaunchSecondaryClickListener implements View.OnClickListener {
    private final FirstLaunchCategoryPickerActivity activity;

    FirstLaunchSecondaryClickListener(FirstLaunchCategoryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onSecondaryClicked();
    }
}
