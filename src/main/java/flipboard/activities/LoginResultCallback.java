/*
 * Result callback for the login flow. It copies the integer code into LoginActivity's result and
 * finishes the activity. The intent argument is not used, so no data comes back with the result.
 */
package flipboard.activities;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

class LoginResultCallback implements Function2<Integer, Intent, Unit> {

    final LoginActivity loginActivity;

    LoginResultCallback(final LoginActivity loginActivity) {
        super();
        this.loginActivity = loginActivity;
    }

    @Override
    public Unit invoke(final Integer code, final Intent intent) {
        this.loginActivity.setResult(code);
        this.loginActivity.finish();
        return null;
    }
}
