package flipboard.service;

/**
 * Turns a later sync's outcome into SYNC_SUCCEEDED or SYNC_FAILED on the handler's user service,
 * ignoring the result object and the error text.
 */
class SyncResultObserver implements FlapService.TypedResultObserver {
    final PutStateSuccessHandler handler;

    SyncResultObserver(PutStateSuccessHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object result) {
        handler.userService.postMessage(UserService.Message.SYNC_SUCCEEDED);
    }

    @Override
    public void onError(String errorMessage) {
        handler.userService.postMessage(UserService.Message.SYNC_FAILED);
    }
}
