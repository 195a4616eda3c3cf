/*
 * Text watcher that reruns the login button updater after every text change, so the button state
 * follows the fields.
 */
package flipboard.activities

import android.text.Editable
import flipboard.gui.SimpleTextWatcher

class AccountLoginUpdaterWatcher internal constructor(private val updater: AccountLoginButtonUpdater) : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable) {
        updater.invoke()
    }
}
