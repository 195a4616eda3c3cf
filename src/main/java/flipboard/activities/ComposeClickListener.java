/*
 * Click listener that forwards any click on its view to the compose activity's onComposeClicked
 * handler.
 */
package flipboard.activities;

import android.view.View;

class ComposeClickListener implements View.OnClickListener {
    final FlipComposeActivity activity;

    ComposeClickListener(FlipComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onComposeClicked();
    }
}
