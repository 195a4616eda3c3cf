package flipboard.gui.dialog;

import android.content.DialogInterface;
import android.view.View;

import c.a.a.l;

/**
 * Passes the tapped item's index to the listener as which; the item view and text are not passed
 * on.
 */
class ListClickCallback implements l.ListCallback {
    final FLAlertDialog.Builder dialogBuilder;
    final DialogInterface.OnClickListener listener;

    ListClickCallback(FLAlertDialog.Builder dialogBuilder, DialogInterface.OnClickListener listener) {
        this.dialogBuilder = dialogBuilder;
        this.listener = listener;
    }

    @Override
    public void a(l dialog, View itemView, int which, CharSequence text) {
        this.listener.onClick(dialog, which);
    }
}
