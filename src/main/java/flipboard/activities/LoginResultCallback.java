package flipboard.activities;

import android.content.Intent;

/**
 * Only the result code is passed to the caller before finishing; the returned intent is ignored.
 */
class LoginResultCallback implements f.e.a.c_2<Integer, Intent, f.r> {

    final LoginActivity loginActivity;

    LoginResultCallback(final LoginActivity loginActivity) {
        super();
        this.loginActivity = loginActivity;
    }

    @Override
    public f.r invoke(final Integer code, final Intent intent) {
        this.loginActivity.setResult(code);
        this.loginActivity.finish();
        return null;
    }
}
