/*
 * Adapts the library's list callback to a DialogInterface.OnClickListener: a tap passes the dialog
 * and the item's position as which, and drops the item view and text. The listener must not be
 * null, since it is called without a check.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class ListClickCallback implements MaterialDialog.ListCallback {
    final FLAlertDialog.Builder dialogBuilder;
    final DialogInterface.OnClickListener listener;

    ListClickCallback(FLAlertDialog.Builder dialogBuilder, DialogInterface.OnClickListener listener) {
        this.dialogBuilder = dialogBuilder;
        this.listener = listener;
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        this.listener.onClick(dialog, which);
    }
}
