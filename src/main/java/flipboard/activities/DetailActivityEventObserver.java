package flipboard.activities;

import core.toolbox.rx.BaseSubscriber;
import flipboard.app.flipping.FlipView;

class DetailActivityEventObserver extends BaseSubscriber<FlipView.FlipEvent> {

    final DetailActivity activity;

    DetailActivityEventObserver(DetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Errors from the flip event stream are dropped here without any handling.
     */
    @Override
    public void onError(Throwable e) {
    }
}
