/*
 * Submits the form when the keyboard sends its done action or an Enter key event, but only when
 * passwordEditText2.d() returns true.
 */
package flipboard.activities

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class AccountLoginEditorActionListener(private val activity: AccountLoginActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (activity.passwordEditText2.d()) {
                handled = true
                activity.submit2()
            }
        }
        // Returning false lets the text view apply its default handling for the action.
        return handled
    }
}
