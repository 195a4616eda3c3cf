/*
 * Receives the outcome of the Facebook-token login request for FacebookAuthFragment. A null reply,
 * or one whose success flag is false, is sent to onError with the server's message if there is
 * one. Both outcomes are posted to the main thread before touching the fragment or dialogs.
 * Success hands the UserInfo to the fragment; failure closes the "loading" dialog and shows a
 * login error.
 */
package flipboard.activities;

import android.app.Activity;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.ErrorDialogs;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.LoginHelper;

/**
 * The server's answer to a Facebook token: a login goes on to save the account, a refusal closes
 * the loading dialog and tells why.
 */
class LoginResultObserver implements FlapService.TypedResultObserver<UserInfo> {
    private final FacebookAuthFragment fragment;

    LoginResultObserver(FacebookAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final UserInfo result) {
        if (result == null || !result.success) {
            // With no reply there is no server message, so the error dialog gets null as its text.
            onError(result != null ? result.errormessage : null);
            return;
        }
        FlipboardManager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                fragment.onLoginSuccess(result);
            }
        });
    }

    @Override
    public void onError(final String message) {
        FlipboardManager.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = fragment.getActivity();
                // By the time the post runs, the fragment may be detached or its activity
                // finishing, and then nothing is shown. A null from getActivity() also fails the
                // instanceof test.
                if (activity instanceof FlipboardActivity && !activity.isFinishing()) {
                    FlipboardActivity host = (FlipboardActivity) activity;
                    LoginHelper.dismissDialog(host, "loading");
                    ErrorDialogs.show(host, host.getString(R.string.generic_login_err_title), message, true);
                }
            }
        });
    }
}
