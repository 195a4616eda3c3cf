package flipboard.service;

import flipboard.model.flapresponse.UnreadNotificationsResponse;

/**
 * Stores the unread count for the current account's user id in the service, then announces the
 * change twice: as a UserEvent on the event bus and through postMessage.
 */
class UnreadNotificationsHandler implements io.reactivex.functions.Consumer<UnreadNotificationsResponse> {
    final UserService userService;

    UnreadNotificationsHandler(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void accept(UnreadNotificationsResponse result) {
        // currentAccount must be set, because its user id is read here.
        userService.unreadCount = result.getUnreadCount(userService.currentAccount.getUserId());
        userService.eventBus.post(new UserService.UserEvent(UserService.Message.UNREAD_NOTIFICATIONS_UPDATED, userService, null));
        userService.postMessage(UserService.Message.UNREAD_NOTIFICATIONS_UPDATED, null);
    }
}
