package flipboard.activities;

import android.content.Context;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.FlapObjectResult;

import io.reactivex.functions.Consumer;

/**
 * Shows an alert with an OK button telling whether a scanned-code request succeeded, chosen only
 * by the result's success flag.
 */
final class ScanCodeResultConsumer implements Consumer<FlapObjectResult> {
    final Context context;

    ScanCodeResultConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(FlapObjectResult result) {
        // Both branches end with builder.show(). The success text goes through the same setter as
        // the failure title.
        if (result.success) {
            // On success only a title is shown, with no message body.
            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context);
            builder.setTitle(R.string.scan_code_success_message);
            builder.setPositiveButton(R.string.ok_button, null);
            builder.show();
        } else {
            // The failure dialog adds a fixed default message, so no detail from the result
            // reaches the user.
            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context);
            builder.setTitle(R.string.scan_code_failed_title);
            builder.setMessage(R.string.scan_code_failed_default_message);
            builder.setPositiveButton(R.string.ok_button, null);
            builder.show();
        }
    }
}
