/*
 * Gives each DialogFragmentListener method an empty body, so a subclass, anonymous or named,
 * overrides only the events it needs. The class is abstract, so it cannot be used without a
 * subclass.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

public abstract class DialogFragmentListenerAdapter implements DialogFragmentListener {

    @Override
    public void onShown(DialogFragment source) {

    }

    @Override
    public void onCancelled(DialogFragment source) {

    }

    @Override
    public void onDismissed(DialogFragment source) {

    }

    @Override
    public void onResult(DialogFragment source, int result) {

    }

    @Override
    public void onNegativeButtonClicked(DialogFragment source) {

    }

    @Override
    public void onPositiveButtonClicked(DialogFragment source) {

    }
}
