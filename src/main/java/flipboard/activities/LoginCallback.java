/*
 * Receives the result of a token login started by ServiceLoginListener and passes a successful
 * UserInfo to the activity's handleLoginResult.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.model.UserInfo;
import flipboard.service.ErrorDialogs;

class LoginCallback extends ObserverAdapter<UserInfo> {
    private final ServiceLoginListener listener;

    LoginCallback(ServiceLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNext(UserInfo userInfo) {
        if (userInfo.success) {
            this.listener.activity.handleLoginResult(userInfo);
        } else {
            // An unsuccessful response is raised as a RuntimeException whose message is the
            // server's error message.
            throw new RuntimeException(userInfo.errormessage);
        }
    }

    @Override
    public void onError(Throwable e) {
        // The error dialog is shown only while the activity is still running.
        if (this.listener.activity.isRunning()) {
            ServiceLoginActivity serviceLoginActivity = this.listener.activity;
            ErrorDialogs.show(serviceLoginActivity, serviceLoginActivity
                    .getString(R.string.generic_login_err_title),
                    this.listener.activity.getString(R.string
                            .generic_login_err_msg), true);
        }
    }
}
