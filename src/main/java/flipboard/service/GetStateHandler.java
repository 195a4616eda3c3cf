package flipboard.service;

import flipboard.model.UserState;

class GetStateHandler implements io.reactivex.functions.Consumer<UserState> {
    final UserService userService;

    GetStateHandler(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void accept(UserState response) {
        if (!response.success) {
            // Throwing makes an unsuccessful response an error, so SYNC_SUCCEEDED is not posted
            // for it.
            throw new RuntimeException(response.errormessage);
        }

        if (response.empty()) {
            // Server has no state for this user yet.
            if (userService.userState != null) {
                // With no state on either side, there is nothing to push.
                userService.enqueueStateChange(null);
            }
        } else if (response.getRevision() < userService.getLocalRevision()) {
            // Local state is newer
            userService.enqueueStateChange(null);
        } else {
            // Server state is not older, so take it
            userService.mergeState(response);
        }
        // Posted on every successful branch, including when a push was only queued.
        userService.postMessage(UserService.Message.SYNC_SUCCEEDED);
    }
}
