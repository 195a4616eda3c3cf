/*
 * Builds a text-entry dialog on top of AlertDialogFragment: onCreateDialog inflates the edit-text
 * layout, hands it to the parent as the custom view, lets the parent build the dialog, then
 * applies the stored options to the edit text. The setters only fill fields, so they must run
 * before the dialog is created. A value of -1 or null means an option is unset, and the widget
 * then keeps its own default.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import flipboard.app.R.id;

import flipboard.gui.FLEditText;

import com.rengwuxian.materialedittext.validation.METValidator;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Edit text alert dialog.
 * - Single line or multiple lines
 * - Limited number of characters
 * - Custom text validators
 */
public class EditTextDialogFragment extends AlertDialogFragment {

    /**
     * Set in onCreateDialog and cleared in onDestroyView, so getEditText returns null before the
     * dialog exists and after its view is gone.
     */
    private FLEditText editText = null;
    private int inputType = -1;
    private int maxCharacters = -1;
    private boolean singleLine = false;
    private CharSequence text = null;
    private CharSequence hint = null;
    private List<METValidator> textValidators = new ArrayList<>();
    private int maxLines = -1;

    public FLEditText getEditText() {
        return editText;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear references
        editText = null;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = View.inflate(getActivity(), flipboard.app.R.layout.basic_edittext_dialog, null);
        editText = (FLEditText) layout.findViewById(id.edit_text);
        // Must come before super.onCreateDialog, which reads the custom view; a ViewProvider set
        // on this fragment would replace it there.
        setCustomView(layout);

        Dialog alertDialog = (FLAlertDialog) super.onCreateDialog(savedInstanceState);

        Window window = alertDialog.getWindow();
        if (window != null) {
            // Asks for the soft keyboard to be shown when the dialog's window appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        if (inputType != -1) {
            editText.setRawInputType(inputType);
        }
        if (maxCharacters != -1) {
            editText.setMaxCharacters(maxCharacters);
        }
        editText.setSingleLine(singleLine);
        if (hint != null) {
            editText.setHint(hint);
        }
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the preset text, for example at 5 for "hello".
            editText.setSelection(text.length());
        }
        if (!textValidators.isEmpty()) {
            for (METValidator validator : textValidators) {
                editText.addValidator(validator);
            }
        }
        if (maxLines != -1) {
            editText.setMaxLines(maxLines);
        }

        return alertDialog;
    }

    public void setSingleLine(boolean val) {
        singleLine = val;
    }

    public void addValidator(METValidator validator) {
        textValidators.add(validator);
    }
}
