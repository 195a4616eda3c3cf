/*
 * Rx consumer that adds one to the detail activity's flipCount for each FlipEvent it receives, so
 * the count lives on the activity.
 */
package flipboard.activities;

import flipboard.app.flipping.FlipView;

class DetailActivityEventCounter implements io.reactivex.functions.Consumer<FlipView.FlipEvent> {

    final DetailActivity activity;

    DetailActivityEventCounter(DetailActivity activity) {
       this.activity = activity;
    }

    @Override
    public void accept(FlipView.FlipEvent event) {
        this.activity.flipCount++;
    }
}
