package flipboard.activities;

import io.reactivex.functions.Action;

class ProgressDismissAction implements Action {
    final ProgressTransformer transformer;

    ProgressDismissAction(ProgressTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void run() {
        // Closes the dialog that ProgressConsumer showed, however the stream ended.
        transformer.params.activity.dismissProgressDialog();
    }
}
