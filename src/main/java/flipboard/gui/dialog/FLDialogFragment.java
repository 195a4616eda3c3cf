/*
 * Base class for the app's dialog fragments, which must be hosted by a FlipboardActivity. It
 * retains its instance across configuration changes, routes every dismiss through
 * dismissAllowingStateLoss on the UI thread, and forwards cancel and dismiss events to an optional
 * DialogFragmentListener. show swallows RuntimeExceptions instead of crashing. Each intent started
 * from the fragment is tagged with a launched_by_flipboard_activity extra. AlertDialogFragment
 * reads the message and canceledOnTouchOutside fields when it builds the dialog.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.util.CrashReporter;
import flipboard.util.FlipboardUtils;

/**
 * Support Dialog Fragment that takes a FlipboardActivity as the activity argument.
 */
public abstract class FLDialogFragment extends DialogFragment {

    /**
     * May stay null; every forward checks for it.
     */
    DialogFragmentListener dialogListener;
    /**
     * True between onAttach and onDetach.
     */
    protected boolean attached;
    boolean canceledOnTouchOutside = true;
    String message;

    public FLDialogFragment() {
        // Keeps the fragment and its fields across activity recreation; its views are still
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void dismiss() {
        // Dismissing never throws on saved state; the dismissal may be lost if the state is
        // already saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        FlipboardUtils.assertUiThread("FLDialogFragment:dismissAllowingStateLoss");
        // With no host activity the call does nothing, as with a dismiss after the fragment is
        // detached.
        if (getFLActivity() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    public FlipboardActivity getFLActivity() {
        // The cast throws ClassCastException if the host is not a FlipboardActivity; the method
        // returns null when detached.
        return (FlipboardActivity) getActivity();
    }

    public void setDialogListener(DialogFragmentListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void setMessage(int messageRes) {
        message = FlipboardManager.getInstance().getAppContext().getString(messageRes);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // DialogFragment listens for its dialog's dismissal; clearing that before the view is torn
        // down keeps a retained fragment's teardown from reaching onDismiss and the
        // dialogListener.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialogListener != null) {
            dialogListener.onCancelled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onDismissed(this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Only shows the dialog if the passed on activity is non-null and it is started.
     */
    public void showIfActive(FlipboardActivity flipboardActivity, String str) {
        if (flipboardActivity != null && flipboardActivity.isStarted()) {
            show(flipboardActivity.getSupportFragmentManager(), str);
        }
    }

    public void show(FlipboardActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public void show(FragmentManager manager, String str) {
        FlipboardUtils.assertUiThread("FLDialogFragment:show");
        try {
            // A RuntimeException from show is swallowed; it is reported to CrashReporter only when
            // the manager's state is not saved yet.
            super.show(manager, str);
        } catch (RuntimeException e) {
            if (!manager.isStateSaved()) {
                CrashReporter.reportCrash(e, null);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("launched_by_flipboard_activity", true);
        super.startActivity(intent);
    }

    @Override
    public void onAttach(Context activity) {
        attached = true;
        super.onAttach(activity);
    }
}
