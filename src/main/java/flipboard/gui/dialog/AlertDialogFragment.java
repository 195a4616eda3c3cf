/*
 * Collects dialog settings in fields through setters, then turns them into an FLAlertDialog in
 * onCreateDialog by passing each set value to FLAlertDialog.Builder. For single-choice items,
 * plain items and each button, it also constructs a listener object that is given this fragment.
 * Values left null or unset are not passed, so the builder's defaults apply. String-resource
 * setters resolve their text at call time through the application context. Because the base
 * fragment is retained, the custom view is dropped in onDestroyView and, when a ViewProvider is
 * set, rebuilt for the new activity on each onCreateDialog; onStart widens the window afterwards
 * when MODE_WIDE is chosen.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import flipboard.service.FlipboardManager;

/**
 * Fragment that builds its dialog with FLAlertDialog.Builder in onCreateDialog.
 */
public class AlertDialogFragment extends FLDialogFragment {

    /**
     * Set directly or from viewProvider in onCreateDialog; cleared in onDestroyView so the
     * retained fragment keeps no view from an activity that is gone.
     */
    private View customView;
    /**
     * A layout resource id; when above zero, onCreateDialog uses it in place of customView.
     */
    private int customViewRes;
    private CharSequence[] itemList;
    private String[] items;
    /**
     * Position that starts checked in the single-choice list; only read when items is set.
     */
    private int selectedIndex;
    private String positiveText;
    private String neutralText;
    private String negativeText;
    private RecyclerView.Adapter adapter;
    /**
     * Passed to the builder as content gravity, so it aligns the message text.
     */
    private int gravity = Gravity.START;
    private boolean cancelable = true;
    private boolean autoDismiss = true;
    /**
     * MODE_DEFAULT sizes the dialog to its content; MODE_WIDE makes it as wide as the screen.
     */
    private int mode = MODE_DEFAULT;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_WIDE = 1;
    /**
     * When set, its create runs on every onCreateDialog and replaces customView, so a recreated
     * dialog gets a fresh view.
     */
    private ViewProvider viewProvider;
    private String title;

    public View getCustomView() {
        return customView;
    }

    public void setItemList(CharSequence[] items) {
        this.itemList = items;
    }

    public void setSingleChoiceItems(String[] items, int positionSelected) {
        this.items = items;
        this.selectedIndex = positionSelected;
    }

    public void setNegativeText(int stringRes) {
        // Resolved once here, through the application context rather than the fragment's activity,
        // so it works before the fragment is attached.
        this.negativeText = FlipboardManager.getInstance().getAppContext().getString(stringRes);
    }

    public void setNeutralText(int stringRes) {
        this.neutralText = FlipboardManager.getInstance().getAppContext().getString(stringRes);
    }

    public void setPositiveText(int stringRes) {
        this.positiveText = FlipboardManager.getInstance().getAppContext().getString(stringRes);
    }

    public void setTitle(int stringRes) {
        this.title = FlipboardManager.getInstance().getAppContext().getString(stringRes);
    }

    /** The same as {@link #setTitle(int)}. */
    public void setTitleRes(int stringRes) {
        setTitle(stringRes);
    }

    /** The same as {@link #setMessage(int)}. */
    public void setMessageRes(int stringRes) {
        setMessage(stringRes);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onDestroyView() {
        // Clear references
        customView = null;
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(getActivity());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setGravity(gravity);
        if (message != null) {
            builder.setMessage(message);
        }
        Dialog dialog;
        // The provider's view replaces any view set earlier and is built against the current
        // activity.
        if (viewProvider != null) {
            setCustomView(viewProvider.create(getActivity()));
        }
        // A resource id above zero takes precedence over a view; only one custom view is given to
        // the builder.
        if (customViewRes > 0) {
            builder.setCustomView(customViewRes);
        } else if (customView != null) {
            builder.setCustomView(customView);
        }
        builder.setCancelable2(cancelable);
        builder.setAutoDismiss(autoDismiss);
        // Single-choice items, adapter and plain items are each added when set; each listener
        // object is constructed with this fragment.
        if (items != null) {
            builder.setSingleChoiceItems(items, selectedIndex, new SingleChoiceItemListener(this));
        }
        if (adapter != null) {
            builder.setAdapter(adapter);
        }
        if (itemList != null) {
            builder.setItems(itemList, new ItemListener(this));
        }
        // A button appears only when its text was set; its listener is stored on the builder and
        // reached through ButtonCallbackAdapter.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new PositiveButtonListener(this));
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new NeutralButtonListener(this));
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new NegativeButtonListener(this));
        }

        // create builds the dialog and installs the button callback; the dialog is not shown here,
        // since DialogFragment shows it in onStart.
        dialog = builder.create();
        // canceledOnTouchOutside comes from FLDialogFragment and defaults to true.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Runs after super.onStart, which shows the dialog, so the full-width layout is applied to
        // the live window; both dialog and window are null-checked because getDialog can return
        // null.
        if (mode == MODE_WIDE && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * With false the dialog stays open after a button tap, so the listener decides when to dismiss
     * it.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setViewProvider(ViewProvider p) {
        viewProvider = p;
    }

    public interface ViewProvider {

        View create(Context context);

    }

    protected void setCustomView(View customView) {
        this.customView = customView;
    }
}
