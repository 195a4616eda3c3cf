/*
 * Transformer that adds progress handling to any observable: subscribing posts the dialog display
 * through ProgressConsumer, and the end of the stream runs ProgressDismissAction.
 */
package flipboard.activities;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

class ProgressTransformer<T> implements ObservableTransformer<T, T> {
    final FlipboardActivity.ProgressDialogParams params;

    ProgressTransformer(FlipboardActivity.ProgressDialogParams params) {
        this.params = params;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // doFinally runs after completion, error or disposal, so the closing action follows every
        // way the stream can end.
        return upstream.doOnSubscribe(new ProgressConsumer(this))
                .doFinally(new ProgressDismissAction(this));
    }
}
