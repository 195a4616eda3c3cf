/*
 * Flip event observer for the detail activity whose onError override swallows errors; other
 * callbacks keep the ObserverAdapter behaviour.
 */
package flipboard.activities;

import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.app.flipping.FlipView;

class DetailActivityEventObserver extends ObserverAdapter<FlipView.FlipEvent> {

    final DetailActivity activity;

    DetailActivityEventObserver(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable e) {
    }
}
