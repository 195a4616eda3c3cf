package flipboard.activities;

import flipboard.util.FirstLaunchHelper;

class LoginCompleteRunnable implements Runnable {
    private final CategoryPickerLoginResultHandler handler;

    LoginCompleteRunnable(CategoryPickerLoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // CategoryPickerLoginResultHandler posts this to the main thread only after a login that
        // did not use an existing account.
        FirstLaunchHelper.startFirstLaunch(this.handler.activity);
    }
}
