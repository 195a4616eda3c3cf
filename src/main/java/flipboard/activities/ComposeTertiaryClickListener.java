/*
 * Click listener that also calls the compose activity's onSecondaryClicked, so its view behaves
 * the same as the secondary control.
 */
package flipboard.activities;

import android.view.View;

class ComposeTertiaryClickListener implements View.OnClickListener {
    final FlipComposeActivity activity;

    ComposeTertiaryClickListener(FlipComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onSecondaryClicked();
    }
}
