package flipboard.service;

/**
 * Logs a failed PutState call at info level and posts SYNC_FAILED on the user service; no local
 * state is reverted here.
 */
class PutStateErrorHandler implements io.reactivex.functions.Consumer<Throwable> {
    final UserService userService;

    PutStateErrorHandler(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void accept(Throwable throwable) {
        UserService.log.info("PutState failure: %s", throwable);
        userService.postMessage(UserService.Message.SYNC_FAILED);
    }
}
