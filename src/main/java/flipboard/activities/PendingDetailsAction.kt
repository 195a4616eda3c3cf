/*
 * Continues login after the account details check. When completed is true it finishes login.
 * Otherwise it marks the details as pending, shows the details input and triggers the second email
 * Next button.
 */
package flipboard.activities

import flipboard.service.FlipboardManager

internal class PendingDetailsAction(private val owner: AccountLoginListener, private val completed: Boolean) :
    Function0<Unit> {

    override fun invoke() {
        if (completed) {
            AccountLoginActivity.finishLogin(owner.activity, true)
        } else {
            val sharedPreferences = FlipboardManager.instance.sharedPreferences.edit()
            // The flag stays true until LoginSubscriber clears it when login completes.
            sharedPreferences.putBoolean("pref_pending_account_details", true)
            sharedPreferences.apply()
            AccountLoginActivity.showDetailsInput(owner.activity)
            AccountLoginActivity.getEmailNextButton2(owner.activity).trigger()
        }
    }
}
