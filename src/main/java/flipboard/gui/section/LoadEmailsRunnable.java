/*
 * Collects up to the configured maximum number of contact emails, then posts a lookup of matching
 * users to the main thread.
 */
package flipboard.gui.section;

import flipboard.service.AppConfig;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;

class LoadEmailsRunnable implements Runnable{
    final UserListFragment owner;

    LoadEmailsRunnable(UserListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ArrayList emails = owner.collectEmails(AppConfig.get().getMaxNumberEmailsPerLookupRequest());
        // The lookup holds this runnable to reach the fragment.
        FlipboardManager.getInstance().postToMainThread(new LookupRunnable(this, emails));
    }
}
