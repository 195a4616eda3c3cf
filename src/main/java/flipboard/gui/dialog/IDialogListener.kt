package flipboard.gui.dialog

import android.support.v4.app.DialogFragment

/**
 * A dialog listener that only cares about the positive button (reported as onPaused).
 */
interface IDialogListener : DialogFragmentListener {

    fun onPositiveClick()

    override fun onPaused(source: DialogFragment) = onPositiveClick()

    override fun onShown(source: DialogFragment) {}

    override fun onCancelled(source: DialogFragment) {}

    override fun onDismissed(source: DialogFragment) {}

    override fun onResult(source: DialogFragment, result: Int) {}

    override fun onResumed(source: DialogFragment) {}
}
