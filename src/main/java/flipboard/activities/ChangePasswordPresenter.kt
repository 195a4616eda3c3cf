/*
 * Presents the change-password form of GenericActivity. Its init block inflates the form, attaches
 * a validator to each field and wires the submit button. submit() sends both passwords on an IO
 * thread, with a progress message shown, and hands the result to PasswordChangeSuccessConsumer,
 * which receives the new password, or to PasswordChangeErrorConsumer. The companion exposes the
 * activity, this presenter as the login handler and submit() as static calls.
 */
package flipboard.activities

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import flipboard.app.R
import flipboard.gui.FLEditText
import flipboard.model.FlapObjectResult
import flipboard.service.FlipboardManager
import flipboard.util.LoginManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Change-password screen of [GenericActivity] (type 0): the current and the new password, checked
 * before they are sent; after the change the user is signed in again with the new password.
 */
class ChangePasswordPresenter(val activity: GenericActivity) : GenericActivity.GenericPresenter {
    private val rootView: View = LayoutInflater.from(activity).inflate(R.layout.change_password, null)
    private val currentPasswordEditText: FLEditText = rootView.findViewById(R.id.change_password_current)
    private val newPasswordEditText: FLEditText = rootView.findViewById(R.id.change_password_new)

    init {
        // A blank current password fails validation, and a new password shorter than the minimum
        // length shows the length hint.
        currentPasswordEditText.addValidator(NonBlankTextValidator(this, activity.getString(R.string.fl_account_reason_required)))
        newPasswordEditText.addValidator(MinLengthValidator(this, activity.getString(R.string.password_minimum_length_info)))
        rootView.findViewById<View>(R.id.change_password_submit).setOnClickListener(SubmitClickListener(this))
    }

    override fun getView(): View = rootView

    override fun getTitle(): String = activity.getString(R.string.change_password_title)

    override fun getNavFrom(): String? = "change_password"

    private fun submit() {
        // Both validators run, so each field shows its own error.
        val currentValid = currentPasswordEditText.validate()
        val newValid = newPasswordEditText.validate()
        if (!currentValid || !newValid) {
            return
        }
        val newPassword = newPasswordEditText.text.toString()
        // The progress params are created for each submit, and their transformer wraps this one
        // request.
        val params = activity.createProgressParams()
        params.setMessage(R.string.change_password_progress)
        // The request runs on the IO scheduler, and its result arrives on the main thread, where
        // the consumers can safely touch views.
        FlipboardManager.instance.flapClient.client
                .changePassword(currentPasswordEditText.text.toString(), newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(params.asTransformer<FlapObjectResult<Any>>())
                .subscribe(PasswordChangeSuccessConsumer(this, newPassword), PasswordChangeErrorConsumer(this))
    }

    /**
     * Signs in again with [email] (an email or username) and the new password; [onSignedIn] runs
     * once that worked. [requestCode] identifies the sign-in among the activity's results.
     */
    fun signInWithEmail(activity: Activity, email: String?, password: String, requestCode: Int, onSignedIn: () -> Unit) {
        // A null email is sent as an empty string, and "change_password" names where the sign-in
        // came from. A failure goes to showError, so onSignedIn runs only after a successful
        // login.
        LoginManager.signInWithPassword(email ?: "", password, "change_password", true, object : LoginManager.LoginResultListener {
            override fun onLoginSuccess(signInMethod: LoginManager.SignInMethod, loggedIntoExistingAccount: Boolean, credential: LoginManager.UserCredential?) {
                onSignedIn()
            }

            override fun onLoginFailure(errorMessage: String?) {
                showError(errorMessage)
            }
        })
    }

    internal fun showError(message: String?) {
        // A null or blank message falls back to the generic "please try again later" string.
        activity.getToaster().show(if (message.isNullOrBlank()) activity.getString(R.string.please_try_again_later) else message)
    }

    companion object {
        @JvmStatic
        fun getActivity(presenter: ChangePasswordPresenter): GenericActivity = presenter.activity

        @JvmStatic
        fun getLoginHandler(presenter: ChangePasswordPresenter): ChangePasswordPresenter = presenter

        @JvmStatic
        fun submitFromEditor(presenter: ChangePasswordPresenter) = presenter.submit()
    }
}
