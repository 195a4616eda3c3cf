package flipboard.activities;

import flipboard.service.FlipboardManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

class ProgressConsumer implements Consumer<Disposable> {
    final ProgressTransformer transformer;

    ProgressConsumer(ProgressTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void accept(Disposable disposable) {
        // The disposable is not used; receiving it only triggers showing the progress dialog.
        // The dialog is shown on the main thread, whichever thread subscribes.
        FlipboardManager.getInstance().postToMainThread(new ProgressDialogRunnable(this));
    }
}
