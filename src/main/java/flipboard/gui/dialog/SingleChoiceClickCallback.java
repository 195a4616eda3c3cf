/*
 * Adapts the library's single-choice callback to a DialogInterface.OnClickListener, passing the
 * dialog and the chosen position as which.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class SingleChoiceClickCallback implements MaterialDialog.ListCallbackSingleChoice {
    final FLAlertDialog.Builder dialogBuilder;

    final DialogInterface.OnClickListener listener;

    SingleChoiceClickCallback(FLAlertDialog.Builder dialogBuilder, DialogInterface.OnClickListener listener) {
        this.dialogBuilder = dialogBuilder;
        this.listener = listener;
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        this.listener.onClick(dialog, which);
        // Returning true accepts every selection, so the tapped row becomes the checked one.
        return true;
    }
}
