package flipboard.activities;

import android.view.View;

class ToolbarNavigationClickListener implements View.OnClickListener {
    final FlipboardActivity activity;

    ToolbarNavigationClickListener(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The toolbar's home button goes back the same way the system back gesture does.
        activity.navigateBack();
    }
}
