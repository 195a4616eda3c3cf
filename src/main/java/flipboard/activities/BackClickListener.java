/*
 * Click listener that sends any click on its view to the given activity's navigateBack.
 */
package flipboard.activities;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final FlipboardActivity activity;

    BackClickListener(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.navigateBack();
    }
}
