package flipboard.service;

import flipboard.model.UserState;

/**
 * Handles the server reply to a state upload, adopting a positive userid only when no user id is
 * set yet. On success, the state that was sent becomes userState, takes the server's revision and
 * is saved before SYNC_SUCCEEDED is posted. On failure, a SyncResultObserver is registered
 * instead.
 */
class PutStateSuccessHandler implements io.reactivex.functions.Consumer<UserState> {
    final UserService userService;
    final UserState newState;

    PutStateSuccessHandler(UserService userService, UserState newState) {
        this.userService = userService;
        this.newState = newState;
    }

    @Override
    public void accept(UserState response) {
        if (response.userid > 0 && !userService.hasUserId()) {
            userService.setUserId(String.valueOf(response.userid));
        }

        if (response.success) {
            userService.userState = newState;
            UserService.log.info("put state succeeded: revision %s => %s", userService.userState.state.revision, response.revision);
            // The revision is set before saveState so the saved copy carries the server's number.
            userService.userState.state.revision = response.revision;
            userService.saveState();
            userService.postMessage(UserService.Message.SYNC_SUCCEEDED);

            // Walks sections from the last index to the first and sets each position to its index
            // where they differ; with three sections, position runs 2, 1, 0.
            int position = userService.sections.size();
            while (--position >= 0) {
                Section section = userService.sections.get(position);
                if (section.getPosition() != position) {
                    section.setPosition(position);
                }
            }
        } else {
            UserService.log.info("put state failed: %s", response);

            userService.addSyncObserver(new SyncResultObserver(this));
        }
    }
}
