package flipboard.activities;

import flipboard.util.FirstLaunchHelper;

class LoginCompleteRunnable implements Runnable {
    private final LoginResultHandler2 handler;

    LoginCompleteRunnable(LoginResultHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // LoginResultHandler2 posts this to the main thread only after a login that did not use an
        // existing account.
        FirstLaunchHelper.startFirstLaunch(this.handler.activity);
    }
}
