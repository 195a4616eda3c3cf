/*
 * Writes the user's reply to the rate-me prompt into the account's user state when run.
 */
package flipboard.service;

import flipboard.model.UserState;

/** Stores the reply to the rate-me prompt in the user state. */
class RateMeReplyChanger implements Account2.StateChanger {
    final Account2 manager;

    final String rateMeReply;

    RateMeReplyChanger(Account2 manager, String rateMeReply) {
        this.manager = manager;
        this.rateMeReply = rateMeReply;
    }

    @Override
    public boolean run() {
        UserState userState = this.manager.userState;
        boolean haveState = userState != null
                && userState.state != null
                && userState.state.data != null;

        if (haveState) {
            userState.state.data.rateMeReply = this.rateMeReply;
        }

        // Returns false, writing nothing, when the user state, its state or its data is missing;
        // returns true once the reply is stored.
        return haveState;
    }
}
