package flipboard.gui.dialog;

import android.content.DialogInterface;
import android.view.View;

import c.a.a.l;

/**
 * Reports a single-choice pick to the listener by index, and always returns true after notifying
 * it.
 */
class SingleChoiceClickCallback implements l.ListCallbackSingleChoice {
    final FLAlertDialog.Builder dialogBuilder;

    final DialogInterface.OnClickListener listener;

    SingleChoiceClickCallback(FLAlertDialog.Builder dialogBuilder, DialogInterface.OnClickListener listener) {
        this.dialogBuilder = dialogBuilder;
        this.listener = listener;
    }

    @Override
    public boolean a(l dialog, View itemView, int which, CharSequence text) {
        this.listener.onClick(dialog, which);
        return true;
    }
}
