package flipboard.gui.dialog;

import android.content.DialogInterface;

import c.a.a.l;

/**
 * Routes the three button callbacks to the listeners stored on MaterialDialogBuilder, passing the
 * matching DialogInterface.BUTTON_* constant as which.
 */
class ButtonCallbackAdapter extends l.ButtonCallback {
    final FLAlertDialog.MaterialDialogBuilder builder;

    ButtonCallbackAdapter(FLAlertDialog.MaterialDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void b(l dialog) {
        // With a listener set, the listener handles the click and the dialog is not dismissed
        // here. Without one, the dialog is dismissed unless builder.R is set.
        DialogInterface.OnClickListener negativeListener = builder.negativeListener;
        if (negativeListener != null) {
            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        } else if (!builder.R) {
            dialog.dismiss();
        }
    }

    @Override
    public void c(l dialog) {
        DialogInterface.OnClickListener neutralListener = builder.neutralListener;
        if (neutralListener != null) {
            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
        } else if (!builder.R) {
            dialog.dismiss();
        }
    }

    @Override
    public void d(l dialog) {
        DialogInterface.OnClickListener positiveListener = builder.positiveListener;
        if (positiveListener != null) {
            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        } else if (!builder.R) {
            dialog.dismiss();
        }
    }
}
