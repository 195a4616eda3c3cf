/*
 * Forwards taps on its view to FirstLaunchCategoryPickerActivity.onSubmitClicked; the tapped view
 * itself is not passed on.
 */
package flipboard.activities;

import android.view.View;

class FirstLaunchSubmitClickListener implements View.OnClickListener {
    private final FirstLaunchCategoryPickerActivity activity;

    FirstLaunchSubmitClickListener(FirstLaunchCategoryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onSubmitClicked();
    }
}
