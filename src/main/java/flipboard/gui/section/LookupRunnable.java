/*
 * Sends the collected emails to the follow-list service for the list's user and service, with the
 * fragment passed as the last argument.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;

import java.util.ArrayList;

class LookupRunnable implements Runnable {
    final LoadEmailsRunnable parent;
    final ArrayList emails;

    LookupRunnable(LoadEmailsRunnable parent, ArrayList emails) {
        this.parent = parent;
        this.emails = emails;
    }

    @Override
    public void run() {
        FlipboardManager.getInstance().getFlapService().followListFromEmail(parent.owner.userId, emails, parent.owner.service, parent.owner);
    }
}
