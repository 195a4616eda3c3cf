/*
 * Records the given list of addresses for bug reports in the account's user state when run, and
 * marks that state as changed.
 */
package flipboard.service;

import flipboard.model.UserState;

import java.util.List;

/** Stores the e-mail addresses used for bug reports in the user state. */
class BugReportEmailsChanger implements Account2.StateChanger {
    final Account2 manager;
    final List emailAddresses;

    BugReportEmailsChanger(Account2 manager, List emailAddresses) {
        this.manager = manager;
        this.emailAddresses = emailAddresses;
    }

    @Override
    public boolean run() {
        // Returns true whether or not a user state is loaded; with none, nothing is written and
        // the list is dropped.
        UserState userState = this.manager.userState;
        if (userState != null) {
            UserState.State state = userState.state;
            state.data.emailAddressesForBugReporting = emailAddresses;
            state.unmodified = false;
        }
        return true;
    }
}
