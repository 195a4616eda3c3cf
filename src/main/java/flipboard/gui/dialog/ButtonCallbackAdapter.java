/*
 * Bridges the material-dialogs button callback to the DialogInterface.OnClickListener fields that
 * FLAlertDialog.Builder stores on the MaterialDialogBuilder; build installs it only when at least
 * one of those listeners is set. Each press reads the builder field at that moment and passes the
 * matching DialogInterface button constant.
 */
package flipboard.gui.dialog;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

class ButtonCallbackAdapter extends MaterialDialog.ButtonCallback {
    /**
     * The builder is kept rather than its listeners being copied, so each click reads the
     * builder's current fields.
     */
    final FLAlertDialog.MaterialDialogBuilder builder;

    ButtonCallbackAdapter(FLAlertDialog.MaterialDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        // With a listener set, the listener handles the click and the dialog is not dismissed
        // here. Without one, the dialog is dismissed unless the builder auto-dismisses it.
        DialogInterface.OnClickListener negativeListener = builder.negativeListener;
        if (negativeListener != null) {
            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else if (!builder.isAutoDismiss()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNeutral(MaterialDialog dialog) {
        DialogInterface.OnClickListener neutralListener = builder.neutralListener;
        if (neutralListener != null) {
            // BUTTON_NEUTRAL lets one listener shared across buttons tell which one fired.
            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        } else if (!builder.isAutoDismiss()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        DialogInterface.OnClickListener positiveListener = builder.positiveListener;
        if (positiveListener != null) {
            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        } else if (!builder.isAutoDismiss()) {
            dialog.dismiss();
        }
    }
}
