package flipboard.activities;

import e.b.p;
import e.b.s;
import e.b.t;

class ProgressTransformer implements t {
    final FlipboardActivity.ProgressDialogParams params;

    ProgressTransformer(FlipboardActivity.ProgressDialogParams params) {
        this.params = params;
    }

    @Override
    public s a(p upstream) {
        // ProgressConsumer shows the dialog when the subscription arrives; ProgressDismissAction
        // is attached after it.
        return upstream.d(new ProgressConsumer(this))
                .b(new ProgressDismissAction(this));
    }
}
