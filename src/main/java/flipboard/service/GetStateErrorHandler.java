/*
 * Logs a failed GetState call at info level and posts SYNC_FAILED on the user service; it keeps no
 * state besides that service.
 */
package flipboard.service;

class GetStateErrorHandler implements io.reactivex.functions.Consumer<Throwable> {
    final UserService userService;

    GetStateErrorHandler(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void accept(Throwable throwable) {
        UserService.log.info("GetState failure: %s", throwable);
        userService.postMessage(UserService.Message.SYNC_FAILED);
    }
}
