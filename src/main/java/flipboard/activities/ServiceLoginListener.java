/*
 * Receives sign-in outcomes for ServiceLoginActivity. A received SSO token starts a service login
 * on an IO thread, and LoginCallback delivers its result to the activity. A failure shows a
 * generic login error dialog while the activity runs, and a cancel shows an aborted message and
 * closes the activity.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.MessageHelper;
import flipboard.service.ErrorDialogs;
import flipboard.service.FlipboardManager;
import flipboard.service.login.SignInResultListener;
import flipboard.util.LoginManager;
import io.reactivex.schedulers.Schedulers;

class ServiceLoginListener implements SignInResultListener {
    final ServiceLoginActivity activity;

    ServiceLoginListener(ServiceLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSsoTokenReceived(String signInMethod, String token1, String token2, String extra) {
        // Only the first two tokens are sent; signInMethod and extra are not used.
        FlipboardManager.getInstance().getFlapClient().getApi().loginServiceWithToken(this.activity.serviceId, token1, token2)
                .subscribeOn(Schedulers.io()).subscribe(new LoginCallback(this));
    }

    @Override
    public void onSsoFailure(String method, String errorTitle, String errorMessage) {
        if (this.activity.isRunning()) {
            ServiceLoginActivity serviceLoginActivity = this.activity;
            // errorTitle is shown as the dialog message under the generic title; errorMessage is
            // not used.
            ErrorDialogs.show(serviceLoginActivity, serviceLoginActivity
                    .getString(R.string.generic_login_err_title), errorTitle, true);
        }
    }

    @Override
    public void onSsoCancelled(LoginManager.SignInMethod method) {
        MessageHelper.showMessage(this.activity, this.activity
                .getResources().getString(R.string.google_sign_in_error_aborted));
        this.activity.finish();
    }
}
