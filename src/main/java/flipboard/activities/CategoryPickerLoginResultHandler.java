/*
 * Receives the result of the login started from the first-launch category picker, records on the
 * activity whether it succeeded, and picks the next step: a new account continues first launch on
 * the main thread, while an existing account ends first launch and restarts at LaunchActivity.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.service.FlipboardManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

class CategoryPickerLoginResultHandler implements Function2<Integer, Intent, Unit> {
    final FirstLaunchCategoryPickerActivity activity;

    CategoryPickerLoginResultHandler(FirstLaunchCategoryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Integer resultCode, Intent data) {
        // Success counts only for result code -1 while user setup is not yet complete; anything
        // else marks the login failed.
        if (resultCode == -1 && !FlipboardManager.getInstance().getUser().isSetupComplete()) {
            this.activity.loginSucceeded = true;
            boolean loggedIntoExistingAccount = data != null && data.getBooleanExtra("logged_into_existing_account", false);
            if (!loggedIntoExistingAccount) {
                FlipboardManager.getInstance().postToMainThread(new LoginCompleteRunnable(this));
            } else {
                FlipboardManager.getInstance().clearFirstLaunchState();
                FlipboardManager.getInstance().setFirstLaunch(false);
                // The stored flipit redirect key is dropped along with the first-launch state.
                FlipboardManager.getInstance().getSharedPreferences().edit().remove("key_playstore_flipit_redirect").apply();
                Intent intent = LaunchActivity.createIntent(this.activity, "firstlaunch");
                intent.setFlags(268468224);
                this.activity.startActivity(intent);
            }
        } else {
            this.activity.loginSucceeded = false;
        }
        return null;
    }
}
