package flipboard.activities;

import android.content.Context;

import flipboard.app.R;
import e.b.d.e_2;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.FlapObjectResult;

final class ScanCodeResultConsumer implements e_2<FlapObjectResult> {
    final Context context;

    ScanCodeResultConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(FlapObjectResult result) {
        // Both branches end with builder.b(). The success text goes through the same setter as the
        // failure title.
        if (result.success) {
            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context);
            builder.b(R.string.scan_code_success_message);
            builder.c(R.string.ok_button, null);
            builder.b();
        } else {
            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context);
            builder.b(R.string.scan_code_failed_title);
            builder.a(R.string.scan_code_failed_default_message);
            builder.c(R.string.ok_button, null);
            builder.b();
        }
    }
}
