package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog fragment showing a spinner with a message. A blocking dialog (the default) is modal; a
 * non-blocking one lets touches outside it reach the screen behind and does not dim it.
 */
public class LoadingDialog extends FLDialogFragment {

    private boolean blocking = true;
    private FLProgressDialog progressDialog;

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new FLProgressDialog(getActivity(), message != null ? message : "");
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside && isCancelable());
        if (!blocking) {
            Window window = progressDialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return progressDialog;
    }

    /**
     * Changes the message, also on the dialog if it is already showing.
     */
    public void updateMessage(String message) {
        setMessage(message);
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public void onDestroyView() {
        progressDialog = null;
        super.onDestroyView();
    }
}
