package flipboard.activities

import flipboard.app.R.string as Strings
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager

/**
 * Applies the reply to a privacy update. A successful reply saves the new private-profile value to
 * the user. An unsuccessful reply or a stream error flips the toggle and shows a generic error
 * toast.
 */
class PrivacyUpdateCallback internal constructor(private val owner: PrivacyCheckedClickListener) :
    ObserverAdapter<UserInfo>() {

    private fun onFailure() {
        UpdateAccountActivity.privateToggleSwitchOf(owner.activity).toggle()
        owner.activity.getToaster().show(owner.activity.getString(Strings.generic_social_error_message_generic))
    }

    override fun onNext(next: UserInfo) {
        if (next.success) {
            // The saved value comes from the server reply, not from the checked flag that was
            // sent.
            FlipboardManager.instance.user.privateProfile = next.privateProfile
            FlipboardManager.instance.user.save()
        } else {
            onFailure()
        }
    }

    override fun onError(throwable: Throwable) {
        onFailure()
    }
}
