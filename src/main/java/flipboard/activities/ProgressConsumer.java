package flipboard.activities;

import e.b.b.b_2;
import e.b.d.e_2;
import flipboard.service.FlipboardManager;

class ProgressConsumer implements e_2<b_2> {
    final ProgressTransformer transformer;

    ProgressConsumer(ProgressTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void accept(b_2 disposable) {
        // The disposable is not used; receiving it only triggers showing the progress dialog.
        FlipboardManager.getInstance().runAsync(new ProgressDialogRunnable(this));
    }
}
