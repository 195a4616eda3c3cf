/*
 * Finishes login when the login observable ends. On completion it logs a successful exit from the
 * details-input step and clears the pending-account-details preference before finishing.
 */
package flipboard.activities

import flipboard.toolbox.rx.ObserverAdapter
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

/**
 * subscriber for observing login completion
 */
class LoginSubscriber(private val activity: AccountLoginActivity) : ObserverAdapter<UserInfo>() {

    override fun onComplete() {
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, LoginStep.DETAILS_INPUT.getUsageName())
                .set(UsageEvent.CommonEventData.success, 1)
                .submit()

        // clear the pending account details flag
        val sharedPreferences = FlipboardManager.instance.sharedPreferences.edit()
        // PendingDetailsAction sets this flag to true before it shows the details input, and this
        // resets it.
        sharedPreferences.putBoolean("pref_pending_account_details", false)
        sharedPreferences.apply()
        AccountLoginActivity.finishLogin(activity, false)
    }

    override fun onError(throwable: Throwable) {
        // An error also finishes login with false, but it skips the usage event and the flag
        // reset.
        AccountLoginActivity.finishLogin(activity, false)
    }
}
