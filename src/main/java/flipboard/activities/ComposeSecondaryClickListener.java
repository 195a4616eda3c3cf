/*
 * Click listener that forwards any click on its view to the compose activity's onSecondaryClicked
 * handler, ignoring the view.
 */
package flipboard.activities;

import android.view.View;

class ComposeSecondaryClickListener implements View.OnClickListener {
    final FlipComposeActivity activity;

    ComposeSecondaryClickListener(FlipComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onSecondaryClicked();
    }
}
